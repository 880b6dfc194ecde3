/*
 * Creates and migrates the app's seven-table SQLite schema as a SQLiteOpenHelper. onCreate builds
 * the tables and seeds LOOKUP_CONFIG. onUpgrade works inside one transaction: it renames each
 * existing table to NAME_old, creates the new structure, copies the rows back column by column,
 * drops the _old copies and seeds again. Every drop, create and copy step is gated by
 * isUpgradeNeeded, which compares the target structure version 30 with the one stored in app
 * preferences.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import prefs.PrefKeys;
import util.AppUtils;

public class TodoDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used for the preference lookups and to construct the DAOs that supply join() during an
     * upgrade.
     */
    Context context;

    public TodoDatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Moves a table aside instead of deleting its data. Any leftover NAME_old is dropped first so
     * the rename cannot collide with it. The current table, if present, then becomes NAME_old for
     * copyTableData to read back once the new table exists.
     */
    private void dropTable(SQLiteDatabase db, String tableName) {
        if (isUpgradeNeeded()) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName + "_old;");
            if (tableExists(db, tableName)) {
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");
            }
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * Looks the name up in sqlite_master, and any matching row counts as existing. The
     * try-with-resources closes the cursor on every return path.
     */
    private Boolean tableExists(SQLiteDatabase db, String tableName) {
        try (Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null)) {
            if (cursor != null) {
                return cursor.getCount() > 0;
            }
            return false;
        }
    }

    /**
     * Restores rows from NAME_old into the freshly created NAME. The DatabaseManager argument is
     * used only for its join(), so any subclass will do.
     */
    private void copyTableData(SQLiteDatabase db, DatabaseManager databaseManager, String tableName) {
        if (isUpgradeNeeded()) {
            if (tableExists(db, tableName + "_old")) {
                Cursor cursor = db.query(tableName + "_old;", null, null, null, null, null, null);
                // Only the old table's column names are needed, so the cursor is closed right
                // after reading them.
                String[] columnNames = cursor.getColumnNames();
                cursor.close();

                // Example: if LOOKUP_CONFIG_old has ID, LP, TYPE and ENABLE, this runs INSERT INTO
                // LOOKUP_CONFIG(ID, LP, TYPE, ENABLE) SELECT ID, LP, TYPE, ENABLE FROM
                // LOOKUP_CONFIG_old. IDs are carried over, so DOKUMENT_ID and
                // ZEBRA_PRINTER_CONFIG_ID values still match their parent rows. Every old column
                // must exist in the new table; otherwise execSQL throws and onUpgrade rolls back
                // the whole transaction.
                db.execSQL("INSERT INTO " + tableName
                        + "(" + databaseManager.join(columnNames) + ")"
                        + " SELECT " + databaseManager.join(columnNames)
                        + " FROM " + tableName + "_old;");
                // The old copy is dropped only after its rows were inserted.
                db.execSQL("DROP TABLE IF EXISTS " + tableName + "_old;");
                Log.d("SqLiteTodoManager", "Table " + tableName + " updated sucessfully");
            }
        }
    }

    /**
     * Runs the CREATE statement only while an upgrade is pending; otherwise the call does nothing.
     */
    private void createTable(SQLiteDatabase db, String query, String tableName) {
        if (isUpgradeNeeded()) {
            db.execSQL(query);
            Log.d("SqLiteTodoManager", "Table " + tableName + " ver.30 created");
        }
    }

    /**
     * Checks for the database file on disk without opening it. The name matches the one
     * DatabaseManager.getInstance gives the helper.
     */
    public static boolean databaseExists(Context context) {
        return context.getDatabasePath("test.db").exists();
    }

    /**
     * Inserts one LOOKUP_CONFIG row per LookupColumn constant, taking LP, TYPE and ENABLE from its
     * getters. Because TYPE is UNIQUE, SQLiteDatabase.insert returns -1 for a TYPE that is already
     * present instead of throwing, so running this again after an upgrade copy adds no duplicates.
     */
    private void seedLookupConfig(SQLiteDatabase db) {
        for (LookupConfigDao.LookupColumn item : LookupConfigDao.LookupColumn.values()) {
            ContentValues values = new ContentValues();
            values.put("LP", item.getPosition());
            values.put("TYPE", item.getColumnName());
            values.put("ENABLE", item.getEnabled());
            db.insert("LOOKUP_CONFIG", null, values);
        }
    }

    /**
     * Example: a stored DB_STRUCTURE_VERSION of 29 gives a difference of 1 and returns true, while
     * 30 or more gives 0 or less and returns false.
     */
    private boolean isUpgradeNeeded() {
        Integer versionDiff = 30 - (AppUtils.getPref(context, PrefKeys.DB_STRUCTURE_VERSION, Integer.class));
        return versionDiff > 0;
    }

    /**
     * Wipes all seven tables and rebuilds them through onCreate. Child tables are dropped before
     * their parents: DOKUMENT_POZYCJE before DOKUMENT, and ZEBRA_PRINTER_CONFIG_PARAMS before
     * ZEBRA_PRINTER_CONFIG.
     */
    public void resetDatabase(SQLiteDatabase db) {
        Log.d("SqLiteTodoManager", "Database deleting...");

        db.execSQL("DROP TABLE IF EXISTS DOKUMENT_POZYCJE");
        db.execSQL("DROP TABLE IF EXISTS DOKUMENT");
        db.execSQL("DROP TABLE IF EXISTS MAGAZYN_TOWAROW");
        db.execSQL("DROP TABLE IF EXISTS LOOKUP_CONFIG");
        db.execSQL("DROP TABLE IF EXISTS ZEBRA_PRINTER_CONFIG_PARAMS");
        db.execSQL("DROP TABLE IF EXISTS ZEBRA_PRINTER_CONFIG");
        db.execSQL("DROP TABLE IF EXISTS BARCODE_CONFIG");

        Log.d("SqLiteTodoManager", "All data is lost.");
        // The CREATE steps inside onCreate run only while isUpgradeNeeded is true, so once the
        // stored version is 30 this call does not recreate the dropped tables.
        onCreate(db);
    }

    /**
     * Called by SQLiteOpenHelper when the database has no schema yet. These table definitions are
     * repeated in onUpgrade. A change to one copy has to be made in both, or fresh and upgraded
     * databases end up with different columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("SqLiteTodoManager", "Database creating...");


        String DATABASE_CREATE_LOOKUP_CONFIG =
                "CREATE TABLE LOOKUP_CONFIG (\n"
                        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                        + "LP INTEGER NOT NULL, \n"
                        + "TYPE VARCHAR(20) NOT NULL UNIQUE, \n"
                        + "ENABLE INTEGER DEFAULT 1" + ");";

        createTable(db, DATABASE_CREATE_LOOKUP_CONFIG, "LOOKUP_CONFIG");

        String DATABASE_CREATE_GOODS =
                "CREATE TABLE MAGAZYN_TOWAROW (\n"
                        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                        + "KOD_KRESKOWY VARCHAR(20) NOT NULL UNIQUE,\n"
                        + "SYMBOL VARCHAR(20),\n"
                        + "NAZWA VARCHAR(200),\n"
                        + "STAN_MAGAZYNU DECIMAL(10,2),\n"
                        + "CENA_SPRZEDAZY DECIMAL(10,2),\n"
                        + "CENA_ZAKUPU_NETTO DECIMAL(10,2),\n"
                        + "CENA_ZAKUPU_BRUTTO DECIMAL(10,2),\n"
                        + "DODATKOWE_INFO VARCHAR(400),\n"
                        + "AKUALNY INTEGER DEFAULT 1" + ");";

        createTable(db, DATABASE_CREATE_GOODS, "MAGAZYN_TOWAROW");

        String DATABASE_CREATE_DOCUMENT =
                "CREATE TABLE DOKUMENT (\n"
                        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                        + "NAZWA VARCHAR(200) NOT NULL,\n"
                        + "TYP_DOKUMENTU INTEGER,\n"
                        + "DATA_WPROWADZENIA STRING NOT NULL,\n"
                        + "DATA_EDYCJI STRING NOT NULL,\n"
                        + "ILOSC_POZYCJI INTEGER,\n"
                        + "SUMA DECIMAL(10,2),\n"
                        + "REMOTE_ID INTEGER NULL,\n"
                        + "ODPISANY INTEGER DEFAULT 0" + ");";

        createTable(db, DATABASE_CREATE_DOCUMENT, "DOKUMENT");

        String DATABASE_CREATE_DOCUMENT_ITEM =
                "CREATE TABLE DOKUMENT_POZYCJE (\n"
                        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                        + "DOKUMENT_ID INTEGER NOT NULL,\n"
                        + "KOD_KRESKOWY VARCHAR(20) NOT NULL,\n"
                        + "NAZWA VARCHAR(200),\n"
                        + "STAN_MAGAZYNU DECIMAL(10,2),\n"
                        + "CENA_SPRZEDAZY DECIMAL(10,2),\n"
                        + "CENA_ZAKUPU_NETTO DECIMAL(10,2),\n"
                        + "CENA_ZAKUPU_BRUTTO DECIMAL(10,2),\n"
                        + "NR_KOLEJNY INTEGER NOT NULL, \n"
                        + "FOREIGN KEY (DOKUMENT_ID)\n"
                        + "REFERENCES DOKUMENT (ID)\n"
                        + "ON DELETE NO ACTION\n"
                        + "ON UPDATE NO ACTION" + ");";

        createTable(db, DATABASE_CREATE_DOCUMENT_ITEM, "DOKUMENT_POZYCJE");

        String ZEBRA_PRINTER_CONFIG_CREATE =
                "CREATE TABLE ZEBRA_PRINTER_CONFIG (\n"
                        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                        + "NAZWA_PLIKU VARCHAR(200),\n"
                        + "AKTYWNY INTEGER DEFAULT 0" + ");";

        createTable(db, ZEBRA_PRINTER_CONFIG_CREATE, "ZEBRA_PRINTER_CONFIG");

        String ZEBRA_PRINTER_CONFIG_PARAMS_CREATE =
                "CREATE TABLE ZEBRA_PRINTER_CONFIG_PARAMS (\n"
                        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                        + "ZEBRA_PRINTER_CONFIG_ID INTEGER NOT NULL,\n"
                        + "NAZWA VARCHAR(200),\n"
                        + "WARTOSC VARCHAR(200),\n"
                        + "GENERATE_BARCODE INTEGER DEFAULT 0,\n"
                        + "FOREIGN KEY (ZEBRA_PRINTER_CONFIG_ID)\n"
                        + "REFERENCES ZEBRA_PRINTER_CONFIG (ID)\n"
                        + "ON DELETE NO ACTION\n"
                        + "ON UPDATE NO ACTION" + ");";

        createTable(db, ZEBRA_PRINTER_CONFIG_PARAMS_CREATE, "ZEBRA_PRINTER_CONFIG_PARAMS");

        String BARCODE_CONFIG_CREATE =
                "CREATE TABLE BARCODE_CONFIG (\n"
                        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                        + "KONFIGURACJA VARCHAR(20), \n"
                        + "PRECYZJA NUMBER" + ");";

        createTable(db, BARCODE_CONFIG_CREATE, "BARCODE_CONFIG");

        // Seeding runs after all tables exist and is not gated by isUpgradeNeeded.
        seedLookupConfig(db);
    }

    /**
     * Called by SQLiteOpenHelper when the stored database version is lower than the version given
     * to the constructor. The three phases must stay in this order because copyTableData needs
     * both NAME_old and the new NAME to exist at the same time: first every table is moved aside,
     * then all new tables are created, then the data is copied back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("SqLiteTodoManager", "Database updating...");
        try {
            // All renames, creates and copies share this transaction. An exception jumps to the
            // catch, so setTransactionSuccessful is skipped. endTransaction in finally then undoes
            // every step, and the original tables stay in place.
            db.beginTransaction();

            dropTable(db, "DOKUMENT_POZYCJE");
            dropTable(db, "DOKUMENT");
            dropTable(db, "MAGAZYN_TOWAROW");
            dropTable(db, "LOOKUP_CONFIG");
            dropTable(db, "ZEBRA_PRINTER_CONFIG_PARAMS");
            dropTable(db, "ZEBRA_PRINTER_CONFIG");
            dropTable(db, "BARCODE_CONFIG");

            //create structure
            String DATABASE_CREATE_LOOKUP_CONFIG =
                    "CREATE TABLE LOOKUP_CONFIG (\n"
                            + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                            + "LP INTEGER NOT NULL, \n"
                            + "TYPE VARCHAR(20) NOT NULL UNIQUE, \n"
                            + "ENABLE INTEGER DEFAULT 1" + ");";

            createTable(db, DATABASE_CREATE_LOOKUP_CONFIG, "LOOKUP_CONFIG");

            String DATABASE_CREATE_GOODS =
                    "CREATE TABLE MAGAZYN_TOWAROW (\n"
                            + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                            + "KOD_KRESKOWY VARCHAR(20) NOT NULL UNIQUE,\n"
                            + "SYMBOL VARCHAR(20),\n"
                            + "NAZWA VARCHAR(200),\n"
                            + "STAN_MAGAZYNU DECIMAL(10,2),\n"
                            + "CENA_SPRZEDAZY DECIMAL(10,2),\n"
                            + "CENA_ZAKUPU_NETTO DECIMAL(10,2),\n"
                            + "CENA_ZAKUPU_BRUTTO DECIMAL(10,2),\n"
                            + "DODATKOWE_INFO VARCHAR(400),\n"
                            + "AKUALNY INTEGER DEFAULT 1" + ");";


            createTable(db, DATABASE_CREATE_GOODS, "MAGAZYN_TOWAROW");

            String DATABASE_CREATE_DOCUMENT_ITEM =
                    "CREATE TABLE DOKUMENT_POZYCJE (\n"
                            + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                            + "DOKUMENT_ID INTEGER NOT NULL,\n"
                            + "KOD_KRESKOWY VARCHAR(20) NOT NULL,\n"
                            + "NAZWA VARCHAR(200),\n"
                            + "STAN_MAGAZYNU DECIMAL(10,2),\n"
                            + "CENA_SPRZEDAZY DECIMAL(10,2),\n"
                            + "CENA_ZAKUPU_NETTO DECIMAL(10,2),\n"
                            + "CENA_ZAKUPU_BRUTTO DECIMAL(10,2),\n"
                            + "NR_KOLEJNY INTEGER NOT NULL, \n"
                            + "FOREIGN KEY (DOKUMENT_ID)\n"
                            + "REFERENCES DOKUMENT (ID)\n"
                            + "ON DELETE NO ACTION\n"
                            + "ON UPDATE NO ACTION" + ");";

            // DOKUMENT_POZYCJE is created before DOKUMENT; SQLite does not require a referenced
            // table to exist when a foreign key is declared.
            createTable(db, DATABASE_CREATE_DOCUMENT_ITEM, "DOKUMENT_POZYCJE");

            String DATABASE_CREATE_DOCUMENT =
                    "CREATE TABLE DOKUMENT (\n"
                            + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                            + "NAZWA VARCHAR(200) NOT NULL,\n"
                            + "TYP_DOKUMENTU INTEGER,\n"
                            + "DATA_WPROWADZENIA STRING NOT NULL,\n"
                            + "DATA_EDYCJI STRING NOT NULL,\n"
                            + "ILOSC_POZYCJI INTEGER,\n"
                            + "SUMA DECIMAL(10,2),\n"
                            + "REMOTE_ID INTEGER NULL,\n"
                            + "ODPISANY INTEGER DEFAULT 0" + ");";

            createTable(db, DATABASE_CREATE_DOCUMENT, "DOKUMENT");

            String ZEBRA_PRINTER_CONFIG_PARAMS_CREATE =
                    "CREATE TABLE ZEBRA_PRINTER_CONFIG_PARAMS (\n"
                            + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                            + "ZEBRA_PRINTER_CONFIG_ID INTEGER NOT NULL,\n"
                            + "NAZWA VARCHAR(200),\n"
                            + "WARTOSC VARCHAR(200),\n"
                            + "GENERATE_BARCODE INTEGER DEFAULT 0,\n"
                            + "FOREIGN KEY (ZEBRA_PRINTER_CONFIG_ID)\n"
                            + "REFERENCES ZEBRA_PRINTER_CONFIG (ID)\n"
                            + "ON DELETE NO ACTION\n"
                            + "ON UPDATE NO ACTION" + ");";

            createTable(db, ZEBRA_PRINTER_CONFIG_PARAMS_CREATE, "ZEBRA_PRINTER_CONFIG_PARAMS");

            String ZEBRA_PRINTER_CONFIG_CREATE =
                    "CREATE TABLE ZEBRA_PRINTER_CONFIG (\n"
                            + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                            + "NAZWA_PLIKU VARCHAR(200),\n"
                            + "AKTYWNY INTEGER DEFAULT 0" + ");";

            createTable(db, ZEBRA_PRINTER_CONFIG_CREATE, "ZEBRA_PRINTER_CONFIG");

            String BARCODE_CONFIG_CREATE =
                    "CREATE TABLE BARCODE_CONFIG (\n"
                            + "ID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                            + "KONFIGURACJA VARCHAR(20), \n"
                            + "PRECYZJA NUMBER" + ");";

            createTable(db, BARCODE_CONFIG_CREATE, "BARCODE_CONFIG");

            //copy data to new structure
            copyTableData(db, new DocumentItemDao(context), "DOKUMENT_POZYCJE");
            // Each copy runs only if its NAME_old exists, so a table that is new in this structure
            // simply starts empty.
            copyTableData(db, new DocumentDao(context), "DOKUMENT");
            copyTableData(db, new GoodsDao(context), "MAGAZYN_TOWAROW");
            copyTableData(db, new LookupConfigDao(context), "LOOKUP_CONFIG");
            copyTableData(db, new ZebraPrinterParamDao(context), "ZEBRA_PRINTER_CONFIG_PARAMS");
            copyTableData(db, new ZebraPrinterConfigDao(context), "ZEBRA_PRINTER_CONFIG");
            copyTableData(db, new BarcodeConfigDao(context), "BARCODE_CONFIG");

            // Seeding after the copy adds any LookupColumn whose TYPE the old table lacked; TYPEs
            // already copied are rejected by the UNIQUE constraint.
            seedLookupConfig(db);

            db.setTransactionSuccessful();

            // Stored only when every step succeeded, so an upgrade that rolled back runs again.
            // From then on isUpgradeNeeded returns false.
            AppUtils.setPref(context, PrefKeys.DB_STRUCTURE_VERSION, 30);
        } catch (Exception ex) {
            // The exception is only printed and does not leave onUpgrade.
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
