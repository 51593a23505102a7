/*
 * Bundles the arguments of one request so they can travel from CRDBOperations through a task and
 * back to the callbacks. Each operation reads only the fields it needs.
 */
package com.branerix.ln.callrequests.database;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;

public class TableQuery {
    public String tableName;
    public String where;
    public String[] column;
    /**
     * Values bound in order to the "?" placeholders in where.
     */
    public String[] selectionArgs = null;
    public String having;
    public String groupBy;
    public String orderBy;
    public ArrayList<ContentValues> bulkList = new ArrayList<>();
    public int position;
    /**
     * Payload returned with the callbacks. Server selects need a Handler here, and
     * saveServerDetails stores the Server.
     */
    public Object optionalObject;

    @Override
    public String toString() {
        return "TableQuery{" +
                "tableName='" + tableName + '\'' +
                ", where='" + where + '\'' +
                ", column=" + Arrays.toString(column) +
                ", selectionArgs=" + Arrays.toString(selectionArgs) +
                ", having='" + having + '\'' +
                ", groupBy='" + groupBy + '\'' +
                ", orderBy='" + orderBy + '\'' +
                ", bulkList=" + bulkList +
                ", position=" + position +
                ", optionalObject=" + optionalObject +
                '}';
    }
}
