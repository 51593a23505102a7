/*
 * Owns the SQLite file holding the Servers table and runs every query against it. One shared
 * instance comes from getInstance. open() must be called before any operation, because each one
 * uses the readable and writable handles it caches. Inserts, multi-row updates and selects run as
 * AsyncTasks on AsyncTask.SERIAL_EXECUTOR, so they execute one at a time in the order queued and
 * report through CRDatabaseCallbacks on the main thread. Deletes, single-row updates, presence
 * checks and counts run directly on the caller's thread and do not wait for that queue. Schema
 * version 2 is created fresh by onCreate, or reached from version 1 by adding three columns.
 */
package com.branerix.ln.callrequests.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.branerix.ln.callrequests.utilities.Utils;

public class CRSqliteDatabase extends SQLiteOpenHelper {

    /**
     * Set by open() and used by every operation; they are null until open() runs.
     */
    private SQLiteDatabase writableDatabase, readableDatabase;

    private static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS ";
    private static final String DATABASE_NAME = "com.branerix.LN.CallRequests.db";
    /**
     * Raising this makes the framework call onUpgrade with the old version on the next open. A
     * database at version 1 gets the ALTER statements below.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_NAME_SERVERS = "Servers";


    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SCOPES = "scopes";
    public static final String COLUMN_ENV_VAR = "environmentVariable";
    public static final String COLUMN_CLIENT_ID = "clientID";
    public static final String COLUMN_CLIENT_SECRET = "clientSecret";
    public static final String COLUMN_BASE_URL_ION_GATEWAY = "baseUrlIONGateway";
    public static final String COLUMN_BASE_URL_AUTHORIZATION = "baseUrlAuthorization";
    public static final String COLUMN_AUTHORIZATION_PATH = "authorizationPath";
    public static final String COLUMN_TOKEN_PATH = "tokenPath";
    public static final String COLUMN_REVOKE_PATH = "revokePath";
    public static final String COLUMN_CALLBACK_URL = "callbackUrl";
    public static final String COLUMN_QR_APP_AUTH_VERSION = "QRAppAuthVersion";
    public static final String COLUMN_TENANT_ID = "tenantID";
    public static final String COLUMN_SERVER_URL = "serverUrl";
    public static final String COLUMN_MDM_SERVER = "mdmServer";
    public static final String COLUMN_SELECTED_SERVER = "selectedServer";

    public static final String COLUMN_SERVER_ID = "serverId";
    public static final String COLUMN_SERVER_NAME = "serverName";
    public static final String COLUMN_LOGGED_IN_USER_ID = "userId";

    private static final String DATA_TYPE_NORMAL_INTEGER = " INTEGER ";
    private static final String DATA_TYPE_INTEGER_PRIMARY = " INTEGER PRIMARY KEY AUTOINCREMENT ";
    private static final String DATA_TYPE_INTEGER_FOREIGN = " INTEGER FOREIGNKEY ";
    private static final String DATA_TYPE_TEXT = " TEXT ";
    /**
     * The trailing space lets a clause follow directly, so the mdmServer column is written as
     * "mdmServer INTEGER DEFAULT 0 ,".
     */
    private static final String DATA_TYPE_BOOLEAN_INTEGER = " INTEGER ";
    /**
     * IF NOT EXISTS keeps a repeated run from failing on an existing table. The two flag columns
     * default to 0, so a row inserted without them reads back as false.
     */
    private static final String CREATE_TABLE_SERVERS = CREATE_TABLE_COMMAND + " " + TABLE_NAME_SERVERS + "("
            + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + "," + COLUMN_ENV_VAR + DATA_TYPE_TEXT + ","
            + COLUMN_SCOPES + DATA_TYPE_TEXT + ","
            + COLUMN_CLIENT_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SERVER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SERVER_NAME + DATA_TYPE_TEXT + ","
            + COLUMN_CLIENT_SECRET + DATA_TYPE_TEXT + ","
            + COLUMN_BASE_URL_ION_GATEWAY + DATA_TYPE_TEXT + ","
            + COLUMN_BASE_URL_AUTHORIZATION + DATA_TYPE_TEXT + ","
            + COLUMN_AUTHORIZATION_PATH + DATA_TYPE_TEXT + ","
            + COLUMN_TOKEN_PATH + DATA_TYPE_TEXT + ","
            + COLUMN_REVOKE_PATH + DATA_TYPE_TEXT + ","
            + COLUMN_CALLBACK_URL + DATA_TYPE_TEXT + ","
            + COLUMN_TENANT_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SERVER_URL + DATA_TYPE_TEXT + ","
            + COLUMN_MDM_SERVER + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0 ,"
            + COLUMN_SELECTED_SERVER + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0 ,"
            + COLUMN_QR_APP_AUTH_VERSION + DATA_TYPE_TEXT + ")";


    /**
     * These statements add columns without a DEFAULT clause, so rows already present at version 1
     * hold NULL in mdmServer, selectedServer and serverUrl.
     */
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_MDM_SERVER = "ALTER TABLE " +
            TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_MDM_SERVER + DATA_TYPE_BOOLEAN_INTEGER;
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SELECTED_SERVER = "ALTER TABLE " +
            TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_SELECTED_SERVER + DATA_TYPE_BOOLEAN_INTEGER;
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SERVER_URL = "ALTER TABLE " +
            TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_SERVER_URL + DATA_TYPE_TEXT;

    private static CRSqliteDatabase ncSqliteDatabase;

    private CRSqliteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the context from the first call is used until closeDatabase clears the instance.
     */
    static synchronized CRSqliteDatabase getInstance(Context context) {
        if (ncSqliteDatabase == null) {
            ncSqliteDatabase = new CRSqliteDatabase(context);
        }
        return ncSqliteDatabase;
    }

    /**
     * The first call opens or creates the file, which is when onCreate or onUpgrade runs. It must
     * come before every other operation here.
     */
    public void open() {
        readableDatabase = this.getReadableDatabase();
        writableDatabase = this.getWritableDatabase();
    }

    /**
     * Also clears the singleton, so the next getInstance builds a fresh helper that must be opened
     * again.
     */
    public void closeDatabase() {
        if (readableDatabase != null)
            readableDatabase.close();
        if (writableDatabase != null)
            writableDatabase.close();
        ncSqliteDatabase = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        Utils.trackLogThread("table created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeTables(db, oldVersion, newVersion);
    }

    /**
     * Runs synchronously and logs how many rows were removed. A null where clause deletes every
     * row of the table.
     */
    void deleteFromTable(TableQuery tableQuery) {
        try {
            int delete = writableDatabase.delete(tableQuery.tableName, tableQuery.where, tableQuery.selectionArgs);
            Utils.trackLogThread("Delete Check " + delete + " " + tableQuery.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case holds the statements for one starting version; newVersion is not read. If one
     * ALTER throws, the ones after it in the same block are skipped. Because the exception is
     * caught, onUpgrade still returns normally.
     */
    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                try {
                    db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_MDM_SERVER);
                    db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SELECTED_SERVER);
                    db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SERVER_URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * The where text is spliced into the SQL, so it must be set, while the values are bound
     * through selectionArgs in "?" order. Exceptions are not caught here and reach the caller, and
     * the cursor is closed in every case.
     */
    public boolean isServerPresent(TableQuery tableQuery) {
        String selectQuery = "Select * " + "from " + tableQuery.tableName + " where " + tableQuery.where;
        Cursor cursor = readableDatabase.rawQuery(selectQuery, tableQuery.selectionArgs);
        try {
            if (cursor.getCount() <= 0)
                return false;
            else
                return true;
        } finally {
            cursor.close();
        }
    }

    /**
     * A failure is only printed, so onCreate still returns normally.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_SERVERS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The serial executor runs queued tasks one after another, so a select queued after this
     * insert sees its rows.
     */
    void saveBulkInsertion(TableQuery tableQuery, CRDatabaseCallbacks crDatabaseCallbacks) {
        new BulkInsertTask(tableQuery, crDatabaseCallbacks).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    void updateRows(TableQuery tableQuery, CRDatabaseCallbacks crDatabaseCallbacks) {
        new UpdateTask(tableQuery, crDatabaseCallbacks).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Returns 0 both when no row matches and when the count fails.
     */
    long getDataCount(TableQuery tableQuery) {
        try {
            long count = DatabaseUtils.queryNumEntries(readableDatabase, tableQuery.tableName, tableQuery.where, tableQuery.selectionArgs);
            if (count > 0)
                return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Applies only the first entry of bulkList to every row matching the where clause. An empty
     * list throws inside and is only logged.
     */
    void updateRow(TableQuery tableQuery) {
        try {
            int update = writableDatabase.update(tableQuery.tableName, tableQuery.bulkList.get(0), tableQuery.where, tableQuery.selectionArgs);
            Utils.trackLogThread("updateRow: " + update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void getResults(TableQuery tableQuery, CRDatabaseCallbacks crDatabaseCallbacks) {
        new GetResultsTask(tableQuery, crDatabaseCallbacks).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class BulkInsertTask extends AsyncTask<Void, Void, Void> {

        private TableQuery tableQuery;
        private CRDatabaseCallbacks ncDatabaseCallbacks;
        private CRDBResult result;

        private BulkInsertTask(TableQuery tableQuery, CRDatabaseCallbacks ncDatabaseCallbacks) {
            this.tableQuery = tableQuery;
            this.ncDatabaseCallbacks = ncDatabaseCallbacks;
            this.result = new CRDBResult();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The transaction makes the batch all or nothing. If any insert throws,
                // setTransactionSuccessful is never reached, and endTransaction rolls back the
                // rows inserted before it.
                writableDatabase.beginTransaction();
                for (ContentValues values : tableQuery.bulkList) {
                    // Unlike insert, insertOrThrow throws on a failed row instead of returning -1,
                    // which is what sends the batch to the rollback path.
                    long insertOrThrow = writableDatabase.insertOrThrow(tableQuery.tableName, null, values);
                    Utils.trackLogThread(insertOrThrow + " " + tableQuery.tableName);
                }
                writableDatabase.setTransactionSuccessful();
                result.isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                // getMessage may be null, and that value is passed on to onFailure as is.
                result.errorMessage = e.getMessage();
            } finally {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. With no callback object, the result is dropped.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (ncDatabaseCallbacks != null) {
                if (result.isSuccess)
                    ncDatabaseCallbacks.onInsertSuccess(tableQuery);
                else
                    ncDatabaseCallbacks.onFailure(tableQuery, result.errorMessage);
            }
        }
    }

    /**
     * Applies every entry of bulkList in one transaction, all with the same where clause and
     * arguments.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {

        private TableQuery tableQuery;
        private CRDatabaseCallbacks ncDatabaseCallbacks;
        private CRDBResult result;

        private UpdateTask(TableQuery tableQuery, CRDatabaseCallbacks ncDatabaseCallbacks) {
            this.tableQuery = tableQuery;
            this.ncDatabaseCallbacks = ncDatabaseCallbacks;
            this.result = new CRDBResult();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                writableDatabase.beginTransaction();
                for (ContentValues values : tableQuery.bulkList) {
                    // Each entry hits the same rows. So with two entries setting serverName to "a"
                    // and then "b", the matched rows end with "b".
                    int update = writableDatabase.update(tableQuery.tableName, values, tableQuery.where, tableQuery.selectionArgs);
                    Utils.trackLogThread(update + " " + tableQuery.tableName);
                }
                writableDatabase.setTransactionSuccessful();
                result.isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                result.errorMessage = e.getMessage();
            } finally {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (ncDatabaseCallbacks != null) {
                if (result.isSuccess)
                    ncDatabaseCallbacks.onUpdateSuccess(tableQuery);
                else
                    ncDatabaseCallbacks.onFailure(tableQuery, result.errorMessage);
            }
        }
    }

    private class GetResultsTask extends AsyncTask<Void, Void, Void> {

        private TableQuery tableQuery;
        private CRDatabaseCallbacks ncDatabaseCallbacks;
        private CRDBResult result;

        private GetResultsTask(TableQuery tableQuery, CRDatabaseCallbacks ncDatabaseCallbacks) {
            this.tableQuery = tableQuery;
            this.ncDatabaseCallbacks = ncDatabaseCallbacks;
            this.result = new CRDBResult();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Null column, groupBy, having and orderBy fields select all columns with no
                // grouping or ordering. A null where clause returns every row.
                Cursor cursor = readableDatabase.query(tableQuery.tableName, tableQuery.column,
                        tableQuery.where, tableQuery.selectionArgs, tableQuery.groupBy, tableQuery.having, tableQuery.orderBy);
                // With no rows, or a table name other than Servers, the list stays the empty one
                // CRDBResult starts with, and the query still counts as a success.
                if (cursor.getCount() > 0) {
                    switch (tableQuery.tableName) {
                        case TABLE_NAME_SERVERS:
                            result.list = CRDataHelper.getServersCursorValues(cursor);
                            break;
                    }
                }
                result.isSuccess = true;
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                result.errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (ncDatabaseCallbacks != null) {
                if (result.isSuccess) {
                    ncDatabaseCallbacks.onSelectSuccess(tableQuery, result);
                } else
                    ncDatabaseCallbacks.onFailure(tableQuery, result.errorMessage);
            }
        }
    }
}
