/*
 * Wipes the database: under the shared lock it opens the connection, has the helper reset it, then
 * closes it.
 */
package app.dao;

import android.content.Context;

public class DatabaseCleanupDao extends DatabaseManager {
    public DatabaseCleanupDao(Context context) {
        super(context);
    }


    public void cleanUp() {
        synchronized (DatabaseManager.lock) {
            open();
            helper.resetDatabase(database);
            close();
        }
    }

}
