/*
 * Holds one report file entry: its file name and whether it is active, built empty or from a
 * cursor row.
 */
package app.model;

import android.database.Cursor;

import common.ChoiceItem;

public class ReportFile extends ChoiceItem {


    private long id;
    private String fileName;
    private Boolean active;

    /**
     * Leaves id at 0 and the file name and active flag null.
     */
    public ReportFile() {
    }

    @Override
    public Boolean getActive() {
        return active;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getFileName() {
        return fileName;
    }


    @Override
    public void setActive(Boolean active) {
        this.active = active;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ReportFile(Cursor cursor){
        this.id = cursor.getLong(cursor.getColumnIndex("ID"));
        this.fileName = cursor.getString(cursor.getColumnIndex("NAZWA_PLIKU"));
        // Only a stored 1 marks the file active.
        this.active = cursor.getInt(cursor.getColumnIndex("AKTYWNY")) == 1 ? true : false ;
    }
}
