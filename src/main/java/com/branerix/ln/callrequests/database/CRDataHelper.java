/*
 * Converts between Server objects and rows of the Servers table. getServerContentValues builds the
 * values written by inserts and updates, keyed by the column names in CRSqliteDatabase.
 * getServersCursorValues rebuilds Server objects from a query cursor for GetResultsTask. The two
 * must stay in step: a field handled on one side only is either never saved or never read back.
 */
package com.branerix.ln.callrequests.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.branerix.ln.callrequests.multipleservers.Server;

import java.util.ArrayList;

public class CRDataHelper {
    /**
     * The two flags are put as Boolean values, which SQLite stores as 1 or 0. If an exception
     * occurs part way, the values put so far are still returned.
     */
    static ContentValues getServerContentValues(Server server) {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put(CRSqliteDatabase.COLUMN_SCOPES, server.scopes);
            contentValues.put(CRSqliteDatabase.COLUMN_ENV_VAR, server.environmentVariable);
            contentValues.put(CRSqliteDatabase.COLUMN_CLIENT_ID, server.clientID);
            contentValues.put(CRSqliteDatabase.COLUMN_CLIENT_SECRET, server.clientSecret);
            contentValues.put(CRSqliteDatabase.COLUMN_BASE_URL_ION_GATEWAY, server.baseUrlIonGateway);
            contentValues.put(CRSqliteDatabase.COLUMN_BASE_URL_AUTHORIZATION, server.baseUrlAuthorization);
            contentValues.put(CRSqliteDatabase.COLUMN_AUTHORIZATION_PATH, server.authorizationPath);
            contentValues.put(CRSqliteDatabase.COLUMN_TOKEN_PATH, server.tokenPath);
            contentValues.put(CRSqliteDatabase.COLUMN_REVOKE_PATH, server.revokePath);
            contentValues.put(CRSqliteDatabase.COLUMN_CALLBACK_URL, server.callbackUrl);
            contentValues.put(CRSqliteDatabase.COLUMN_TENANT_ID, server.tenantId);
            contentValues.put(CRSqliteDatabase.COLUMN_QR_APP_AUTH_VERSION, server.qrAppAuthVersion);
            contentValues.put(CRSqliteDatabase.COLUMN_SERVER_ID, server.serverId);
            contentValues.put(CRSqliteDatabase.COLUMN_SERVER_NAME, server.serverName);
            contentValues.put(CRSqliteDatabase.COLUMN_SERVER_URL, server.serverURL);
            contentValues.put(CRSqliteDatabase.COLUMN_MDM_SERVER, server.mdmServer);
            contentValues.put(CRSqliteDatabase.COLUMN_SELECTED_SERVER, server.selected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Reads every row starting from the first, whatever the cursor's current position, and leaves
     * the cursor open for the caller to close. An empty cursor gives an empty list. An exception
     * on some row stops the loop, and the servers read before it are still returned.
     */
    static ArrayList<Server> getServersCursorValues(Cursor cursor) {
        ArrayList<Server> servers = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Server server = new Server();
                    // getColumnIndex looks each column up by name, so the order of columns in the
                    // table or projection does not matter.
                    server.environmentVariable = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_ENV_VAR));
                    server.scopes = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_SCOPES));
                    server.clientID = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_CLIENT_ID));
                    server.clientSecret = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_CLIENT_SECRET));
                    server.baseUrlIonGateway = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_BASE_URL_ION_GATEWAY));
                    server.baseUrlAuthorization = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_BASE_URL_AUTHORIZATION));
                    server.authorizationPath = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_AUTHORIZATION_PATH));
                    server.tokenPath = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_TOKEN_PATH));
                    server.revokePath = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_REVOKE_PATH));
                    server.callbackUrl = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_CALLBACK_URL));
                    server.tenantId = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_TENANT_ID));
                    server.qrAppAuthVersion = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_QR_APP_AUTH_VERSION));
                    server.serverId = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_SERVER_ID));
                    server.serverName = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_SERVER_NAME));
                    // Any non-zero integer maps to true, so a stored 1 reads as true and 0 as
                    // false.
                    server.mdmServer = cursor.getInt(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_MDM_SERVER)) != 0;
                    server.selected = cursor.getInt(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_SELECTED_SERVER)) != 0;
                    server.serverURL = cursor.getString(cursor.getColumnIndex(CRSqliteDatabase.COLUMN_SERVER_URL));
                    servers.add(server);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return servers;
    }
}
