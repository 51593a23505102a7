/*
 * Serves as the single entry point for reading and writing server records. Each public method
 * turns a Server into a TableQuery for the Servers table and hands it to the CRSqliteDatabase
 * singleton. Inserts and selects run in background tasks and come back through the
 * CRDatabaseCallbacks methods here, where a select result is forwarded to the Handler carried in
 * the query. Updates, deletes and presence checks run at once on the calling thread.
 */
package com.branerix.ln.callrequests.database;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.branerix.ln.callrequests.multipleservers.Server;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;

public class CRDBOperations implements CRDatabaseCallbacks {

    private static CRDBOperations instance;
    /**
     * Value put in Message.what when a server list is delivered to a caller's Handler, so the
     * receiver can tell it apart from its other messages.
     */
    public static final int RESULTS_SERVERS = 12;
    private CRSqliteDatabase crSqliteDatabase;
    private Context context;
    private static final String TAG = CRDBOperations.class.getSimpleName();

    /**
     * Opens the database handles at once, so synchronous calls such as isServerPresent can run
     * right after getInstance returns.
     */
    private CRDBOperations(Context context) {
        this.context = context;
        crSqliteDatabase = CRSqliteDatabase.getInstance(context);
        crSqliteDatabase.open();
    }

    /**
     * Clears this singleton only if the database closed without an exception. CRSqliteDatabase
     * also drops its own instance, so the next getInstance builds and opens both again.
     */
    public void close() {
        try {
            crSqliteDatabase.closeDatabase();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized CRDBOperations getInstance(Context context) {
        if (instance == null) {
            instance = new CRDBOperations(context);
        }
        return instance;
    }

    /**
     * Returns before the query runs. For the Servers table, optionalObject must hold a Handler,
     * because onSelectSuccess casts it to send the rows back. A failed query only reaches
     * onFailure, so the Handler then receives no message.
     */
    public void getResults(TableQuery tableQuery) {
        try {
            crSqliteDatabase.getResults(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the task's onPostExecute. For example, a Servers select that found two rows sends
     * a Message with what RESULTS_SERVERS and obj a list of two Server objects. If optionalObject
     * is not a Handler, the cast throws, the exception is caught, and nothing is sent.
     */
    @Override
    public void onSelectSuccess(TableQuery tableQuery, CRDBResult result) {
        try {
            Utils.trackLogThread("onSelectSuccess :" + tableQuery.tableName);
            Message message = Message.obtain();
            switch (tableQuery.tableName) {
                case CRSqliteDatabase.TABLE_NAME_SERVERS:
                    message.what = RESULTS_SERVERS;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInsertSuccess(TableQuery tableQuery) {
        try {
            Utils.trackLogThread("onInsertSuccess :" + tableQuery.tableName);
            switch (tableQuery.tableName) {
                case CRSqliteDatabase.TABLE_NAME_SERVERS:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteSuccess(TableQuery tableQuery) {
        try {
            Utils.trackLogThread("onDeleteSuccess :" + tableQuery.tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdateSuccess(TableQuery tableQuery) {
        try {
            Utils.trackLogThread("onUpdateSuccess :" + tableQuery.tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(TableQuery tableQuery, String errorMessage) {
        try {
            Utils.trackLogThread("onFailure :" + tableQuery.tableName + " " + errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the insert and returns before the row is written. The table declares no unique
     * column, so saving a server that is already stored adds a second row; isServerPresent can
     * check for this beforehand.
     */
    public void saveServerDetails(Server server) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = CRSqliteDatabase.TABLE_NAME_SERVERS;
            ArrayList<ContentValues> contentValuesList = new ArrayList<>();
            contentValuesList.add(CRDataHelper.getServerContentValues(server));
            tableQuery.bulkList = contentValuesList;
            tableQuery.optionalObject = server;
            crSqliteDatabase.saveBulkInsertion(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs synchronously and deletes every row whose serverId equals the server's. A null server
     * throws here, since this method catches nothing.
     */
    public void deleteServerDetails(Server server) {
        TableQuery tableQuery = new TableQuery();
        tableQuery.tableName = CRSqliteDatabase.TABLE_NAME_SERVERS;
        tableQuery.where = CRSqliteDatabase.COLUMN_SERVER_ID + "=?";
        tableQuery.selectionArgs = new String[]{server.serverId};
        crSqliteDatabase.deleteFromTable(tableQuery);
    }

    /**
     * Runs synchronously, outside the background queue, and overwrites every mapped column of the
     * matched rows with the server's current values.
     */
    public void updateServerDetails(Server server) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = CRSqliteDatabase.TABLE_NAME_SERVERS;
            // When isMDMServer() is true, a row matches if its authorization base URL column
            // equals getServerURL() and its mdmServer column equals the flag, bound as "1" or "0"
            // the way the boolean was stored. For example, mdmServer true gives args {url, "1"}.
            // Other servers match on serverId.
            if (server.isMDMServer()) {
                tableQuery.where = CRSqliteDatabase.COLUMN_BASE_URL_AUTHORIZATION + "=? AND " + CRSqliteDatabase.COLUMN_MDM_SERVER + "=?";
                int mdmServerValue = 0;
                if (server.mdmServer)
                    mdmServerValue = 1;
                tableQuery.selectionArgs = new String[]{server.getServerURL(), String.valueOf(mdmServerValue)};
            } else {
                tableQuery.where = CRSqliteDatabase.COLUMN_SERVER_ID + "=?";
                tableQuery.selectionArgs = new String[]{server.serverId};
            }
            ArrayList<ContentValues> contentValuesList = new ArrayList<>();
            contentValuesList.add(CRDataHelper.getServerContentValues(server));
            tableQuery.bulkList = contentValuesList;
            crSqliteDatabase.updateRow(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same matching rule as updateServerDetails. Any exception, including one from a null
     * server, yields false.
     */
    public boolean isServerPresent(Server server) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = CRSqliteDatabase.TABLE_NAME_SERVERS;
            if (server.isMDMServer()) {
                tableQuery.where = CRSqliteDatabase.COLUMN_BASE_URL_AUTHORIZATION + "=? AND " + CRSqliteDatabase.COLUMN_MDM_SERVER + "=?";
                int mdmServerValue = 0;
                if (server.mdmServer)
                    mdmServerValue = 1;
                tableQuery.selectionArgs = new String[]{server.getServerURL(), String.valueOf(mdmServerValue)};
            } else {
                tableQuery.where = CRSqliteDatabase.COLUMN_SERVER_ID + "=?";
                tableQuery.selectionArgs = new String[]{server.serverId};
            }
            return crSqliteDatabase.isServerPresent(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
