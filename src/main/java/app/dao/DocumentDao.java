/*
 * Stores and reads document header rows of the DOKUMENT table. Most methods take the shared
 * DatabaseManager.lock, open the connection, run one statement and close it in a finally block, so
 * these calls don't run at the same time on the shared database field. Reads turn each row into a
 * Document through its Cursor constructor, selecting columns in the order given by COLUMNS. Export
 * state lives in ODPISANY, which markExported sets to 1 and unmarkExported sets to 0, together
 * with REMOTE_ID.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.Document;
import app.model.DocumentType;
import util.ValueFormatter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DocumentDao extends DatabaseManager {


    /**
     * Column list joined by join() into every SELECT here; its order is the order of columns each
     * cursor hands to the Document constructor.
     */
    public static final String[] COLUMNS = {
            "ID", "NAZWA", "TYP_DOKUMENTU", "DATA_WPROWADZENIA",
            "DATA_EDYCJI", "ILOSC_POZYCJI", "SUMA", "REMOTE_ID", "ODPISANY"
    };

    public DocumentDao(Context context) {
        super(context);
    }

    /**
     * Writes a new header row and returns its row id from SQLiteDatabase.insert, which is -1 if
     * the insert fails. REMOTE_ID and ODPISANY are not part of the values; only markExported and
     * unmarkExported write them.
     */
    public Long insertDocument(Document document) {
        synchronized (DatabaseManager.lock) {
            try {
                open();
                ContentValues values = new ContentValues();
                values.put("NAZWA", document.getName());
                values.put("NAZWA", document.getName());
                values.put("TYP_DOKUMENTU", document.getType());
                // Dates are stored as formatted text, and findAll and findByTypes sort with
                // SQLite's datetime(), which yields NULL for text it cannot parse, so the format
                // must stay one it understands.
                values.put("DATA_WPROWADZENIA", ValueFormatter.formatDateTime(document.getEntryDate()));
                values.put("DATA_EDYCJI", ValueFormatter.formatDateTime(document.getEditDate()));
                values.put("ILOSC_POZYCJI", document.getItemCount());
                values.put("SUMA", ValueFormatter.toPlainStringOrNull(document.getTotal()));
                return database.insert("DOKUMENT", null, values);
            } finally {
                close();
            }
        }
    }

    /**
     * Sets ODPISANY to 1 and stores the remote id on the row with this ID; the id is bound as an
     * argument, and an unknown id updates no row.
     */
    public void markExported(Long id, Long remoteId) {
        synchronized (DatabaseManager.lock) {
            try {
                open();
                ContentValues values = new ContentValues();
                values.put("ODPISANY", 1);
                values.put("REMOTE_ID", remoteId);
                database.update("DOKUMENT", values, "id = ?", new String[]{
                        String.valueOf(id)
                });
            } finally {
                close();
            }
        }
    }

    /**
     * Clears only the exported flag; REMOTE_ID keeps the value the last markExported stored.
     */
    public void unmarkExported(Long id) {
        synchronized (DatabaseManager.lock) {
            try {
                open();
                ContentValues values = new ContentValues();
                values.put("ODPISANY", 0);
                database.update("DOKUMENT", values, "id = ?", new String[]{
                        String.valueOf(id)
                });
            } finally {
                close();
            }
        }
    }

    /**
     * Returns null when no row has this ID; if several rows matched, the loop would keep the last
     * one.
     */
    public Document findById(Long id) {
        synchronized (DatabaseManager.lock) {
            Document document = null;
            Cursor cursor = null;

            try {
                open();
                String columns = join(COLUMNS);
                // The id is concatenated into the SQL; a null id yields ID = null, which SQL never
                // treats as true, so the method returns null.
                String stmt = "SELECT " + columns + " \n" +
                        "FROM DOKUMENT\n" +
                        " where ID = " + id;
                cursor = database.rawQuery(stmt, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        document = new Document(cursor);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return document;
        }
    }

    /**
     * Returns every document with the newest entry date first, or an empty list when the table has
     * no rows.
     */
    public List<Document> findAll() {

        List<Document> documents = new LinkedList<Document>();
        synchronized (DatabaseManager.lock) {
            Cursor cursor = null;

            try {
                open();
                String columns = join(COLUMNS);
                String stmt = "SELECT " + columns + " \n" +
                        "FROM DOKUMENT\n" +
                        "order  by datetime(DATA_WPROWADZENIA) desc";
                cursor = database.rawQuery(stmt, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Document item = new Document(cursor);
                        documents.add(item);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return documents;
        }
    }

    /**
     * Returns one page of up to 20 documents of the given types, newest first. Pages are
     * zero-based, so page 2 reads rows 41 to 60 through OFFSET 40. When exported is true, exported
     * and unexported documents are both returned; when false, only rows with ODPISANY = 0.
     * exported is unboxed, so it must not be null.
     */
    public List<Document> findByTypes(Boolean exported, int page, DocumentType... types) {
        List<Document> documents = new LinkedList<Document>();
        synchronized (DatabaseManager.lock) {
            Cursor cursor = null;
            try {
                open();
                String columns = join(COLUMNS);
                String stmt = "SELECT " + columns + " \n" +
                        "FROM DOKUMENT\n" +
                        " where TYP_DOKUMENTU in (\n";
                // Appends each type code followed by a comma; codes 1 and 3 give 1,3, and the trim
                // below leaves 1,3 before the closing parenthesis.
                for (DocumentType type : types) {
                    stmt += type.getCode() + ",";
                }
                // Trims only when a code was appended, since otherwise the last character is the
                // newline after the opening parenthesis.
                if (types.length>0){
                    stmt = stmt.substring(0, stmt.length() - 1);
                }
                stmt = stmt + ")\n";

                if (!exported){
                    stmt+="and ODPISANY = 0\n";
                }
                stmt+="order  by datetime(DATA_WPROWADZENIA) desc";
                stmt = stmt + " Limit 20 OFFSET " + (page * 20);
                cursor = database.rawQuery(stmt, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Document item = new Document(cursor);
                        documents.add(item);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return documents;
        }
    }

    /**
     * Returns all documents with ODPISANY = 0 in whatever order SQLite yields them, with no
     * paging.
     */
    public List<Document> findNotExported() {
        List<Document> documents = new ArrayList<Document>();

        synchronized (DatabaseManager.lock) {
            Cursor cursor = null;

            try {
                open();
                String columns = join(COLUMNS);
                String stmt = "SELECT " + columns + " \n" +
                        "FROM DOKUMENT\n" +
                        " where ODPISANY = 0";
                cursor = database.rawQuery(stmt, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Document item = new Document(cursor);
                        documents.add(item);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return documents;
        }
    }

    /**
     * Tells whether a table named DOKUMENT exists by counting matching sqlite_master entries.
     * Unlike the other methods it does not take DatabaseManager.lock, and it returns false when
     * open() leaves no open connection.
     */
    public boolean tableExists() {
        open();
        if (database == null || !database.isOpen()) {
            return false;
        }

        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", "DOKUMENT"});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        close();
        return count > 0;
    }

    /**
     * Deletes the header rows whose ID is in the list; this call removes nothing from
     * DOKUMENT_POZYCJE, which DocumentItemDao.deleteByDocumentIds handles.
     */
    public void deleteByIds(List<Long> ids) {
        synchronized (DatabaseManager.lock) {

            try {
                open();

                // Builds the IN list from the ids and cuts the trailing comma, so ids 4 and 7 give
                // ID in (4,7).
                String where = "ID in (";
                for (Long id : ids) {
                    where += id + ",";
                }
                where = where.substring(0, where.length() - 1) + ")";
                database.delete("DOKUMENT", where, null);
            } finally {
                close();
            }
        }
    }
}
