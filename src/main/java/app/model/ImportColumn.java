/*
 * Describes one column of the CSV import layout: its position, the product field type it fills and
 * whether it is enabled.
 */
package app.model;

import android.database.Cursor;

public class ImportColumn implements Comparable<ImportColumn>{

    // Orders by descending position; columns at one position compare equal
    @Override
    public int compareTo(ImportColumn o) {
            // Example: positions 1, 4 and 2 sort as 4, 2, 1.
            return Integer.compare(o.getPosition(), position);
        }

    private long id;
        private Integer position;
        private String type;
        /**
         * Stored as 1 for enabled and 0 for disabled.
         */
        private Integer enableFlag;

        public Integer getEnableFlag() {
            return enableFlag;
        }

        public long getId() {
            return id;
        }

        public Integer getPosition() {
            return position;
        }

        public String getType() {
            return type;
        }

        public Boolean getEnabled() {
            // Any value other than 1 reads as disabled; the flag must be set, since a null one
            // cannot be compared.
            return enableFlag == 1 ? true : false;
        }

        public void setEnabled(Boolean enableFlag) {
            this.enableFlag = enableFlag ? 1 : 0;
        }


        public void setPosition(Integer position) {
            this.position = position;
        }


        public ImportColumn() {
        }

        public ImportColumn(Cursor cursor){
            this.id = cursor.getInt(cursor.getColumnIndex("ID"));
            this.position = cursor.getInt(cursor.getColumnIndex("LP"));
            this.type = cursor.getString(cursor.getColumnIndex("TYPE"));
            this.enableFlag = cursor.getInt(cursor.getColumnIndex("ENABLE"));

        }


}
