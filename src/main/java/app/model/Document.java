/*
 * Holds one document header, built from field values or from a database cursor row. Dates are
 * parsed from their stored strings by ValueFormatter, and the ODPISANY column maps to the signed
 * flag.
 */
package app.model;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.Date;
import util.ValueFormatter;

public class Document {
    private Long id;
    private String name;
    private int type;
    private Date entryDate;
    private Date editDate;
    private Integer itemCount;
    private BigDecimal total;
    private Integer remoteId;
    private Boolean signed;

    public Document() {
    }


    public Date getEditDate() {
        return editDate;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public Long getId() {
        return id;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public String getName() {
        return name;
    }

    // Replaces every character other than letters, digits, '.' and '-' with '-'
    public String getSanitizedName(){
        // Example: "Inw 3/2" becomes "Inw-3-2". Needs a non-null name, which only the two
        // field-taking constructors set.
        return name.replaceAll("[^a-zA-Z0-9\\.\\-]", "-");
    }

    public Boolean getSigned() {
        return signed;
    }

    public Integer getRemoteId() {
        return remoteId;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }


    public void setId(Long id) {
        this.id = id;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setSigned(Boolean signed) {
        this.signed = signed;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    /**
     * remoteId is not among the arguments and stays null.
     */
    public Document(Long id, String name, int type, Date entryDate, Date editDate, Integer itemCount, BigDecimal total, Boolean signed) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.entryDate = entryDate;
        this.editDate = editDate;
        this.itemCount = itemCount;
        this.total = total;
        this.signed = signed;
    }

    /**
     * itemCount and remoteId come from getInt, so they are set to a value here rather than left
     * null.
     */
    public Document(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("ID"));
        this.name = cursor.getString(cursor.getColumnIndex("NAZWA"));
        this.type = cursor.getInt(cursor.getColumnIndex("TYP_DOKUMENTU"));
        this.entryDate = ValueFormatter.parseDateTime(cursor.getString(cursor.getColumnIndex("DATA_WPROWADZENIA")));
        this.editDate = ValueFormatter.parseDateTime(cursor.getString(cursor.getColumnIndex("DATA_EDYCJI")));
        this.itemCount = cursor.getInt(cursor.getColumnIndex("ILOSC_POZYCJI"));
        this.total = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("SUMA")));
        this.remoteId = cursor.getInt(cursor.getColumnIndex("REMOTE_ID"));
        // Only 1 counts as signed; any other stored number gives false.
        this.signed =  cursor.getInt(cursor.getColumnIndex("ODPISANY")) == 1 ? true : false;
    }

}
