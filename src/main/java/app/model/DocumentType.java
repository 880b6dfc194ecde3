/*
 * Document kinds, each tied to the integer code stored for it in the document table.
 */
package app.model;

import android.content.Context;

/**
 * Kinds of document; the code is what the DOKUMENT table stores in TYP_DOKUMENTU.
 */
public enum DocumentType {
    FAKTURA(1),
    PRZYWIESZKI(2),
    ETYKIETY(3),
    INWENTARYZACJA(4);

    private final int code;

    DocumentType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The type stored under the code, or null for a code no type has.
     */
    public static DocumentType fromCode(int code, Context context) {
        // Linear search over the four constants. The context argument is not read.
        for (DocumentType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
