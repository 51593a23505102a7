/*
 * Receives the outcome of each CRSqliteDatabase background task, called from onPostExecute on the
 * main thread.
 */
package com.branerix.ln.callrequests.database;

public interface CRDatabaseCallbacks {
    void onSelectSuccess(TableQuery tableQuery, CRDBResult result);

    void onInsertSuccess(TableQuery tableQuery);

    void onDeleteSuccess(TableQuery tableQuery);

    void onUpdateSuccess(TableQuery tableQuery);

    void onFailure(TableQuery tableQuery, String message);

}
