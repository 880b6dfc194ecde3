/*
 * Base for data-access classes that share one lazily created SQLite helper and one database handle
 * through static fields. Callers run open() before using database and close() afterwards; only the
 * instance that actually opened the handle closes it again, while instances that found it already
 * open leave it open.
 */
package app.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseManager {

    public static TodoDatabaseHelper helper = null;
    public static SQLiteDatabase database = null;
    public static Object lock = new Object();
    public Context context;
    /**
     * Set by open(): true when the shared handle was already open at that moment, which makes
     * close() skip closing it.
     */
    Boolean keepOpen = false;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the helper on the first call only; later calls ignore ctx and return the same
     * object.
     */
    public static TodoDatabaseHelper getInstance(Context ctx) {
        if (helper == null) {
            helper = new TodoDatabaseHelper(ctx, "test.db", null, 30);
        }
        return helper;
    }

    /**
     * Builds SQL column lists: {"ID", "LP"} gives "ID, LP", and an empty array gives an empty
     * string.
     */
    public String join(String[] strArray) {
        StringBuilder sb = new StringBuilder();
        if (strArray.length == 0) {
            return sb.toString();
        }

        sb.append(strArray[0]);
        for (int i = 1; i < strArray.length; i++) {
            sb.append(", " + strArray[i]);
        }
        return sb.toString();
    }

    public synchronized void close() {
        try {
            if (DatabaseManager.database != null && DatabaseManager.database.isOpen()) {
                //Close DB only if keepOpen parameter is not set
                if (!this.keepOpen) {
                    DatabaseManager.helper.close();
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public synchronized DatabaseManager open() {
        if (DatabaseManager.database != null && DatabaseManager.database.isOpen()) {
            this.keepOpen = true;
        } else {
            // This instance opens the handle, so its close() closes it again.
            this.keepOpen = false;
            DatabaseManager.helper = getInstance(context);
            try {
                DatabaseManager.database = DatabaseManager.helper.getWritableDatabase();
            } catch (SQLException e) {
                e.printStackTrace();
                // If a writable handle cannot be obtained, a read-only one is used instead.
                DatabaseManager.database = DatabaseManager.helper.getReadableDatabase();
            }
        }
        return this;
    }
}
