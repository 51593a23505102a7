/*
 * Checks how SettingsUtil turns a JSON server payload into a Server, and how CRDBOperations stores
 * servers in the Servers table, including the upgrade of a version-1 table. Payloads come from the
 * StubServer's serverPayload, with tenant and URL overwritten by the server helper. Every read
 * goes through list, which posts a TableQuery and waits for its Handler. Assertions therefore see
 * rows only after the earlier queued writes.
 */
package com.branerix.ln.callrequests;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.branerix.ln.callrequests.database.CRDBOperations;
import com.branerix.ln.callrequests.database.CRSqliteDatabase;
import com.branerix.ln.callrequests.database.TableQuery;
import com.branerix.ln.callrequests.multipleservers.Server;
import com.branerix.ln.callrequests.multipleservers.SettingsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the stored servers: payload parsing and the servers table. */
@RunWith(RobolectricTestRunner.class)
public class ServerStoreRulesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
    }

    /** Every key but "sc" is required; "sc" is joined with spaces and defaults to "openid profile". */
    @Test
    public void payloadParsing() throws Exception {
        JSONObject json = new JSONObject(server.serverPayload());
        // sc holds a JSON array of scope names, which the parser joins with single spaces.
        json.put("sc", new JSONArray().put("openid").put("offline_access"));
        Server parsed = SettingsUtil.parseJSONServerData(json.toString());
        // ti feeds both serverId and tenantId, and pu feeds both serverURL and
        // baseUrlAuthorization, so changing either key moves two fields.
        assertEquals(json.getString("ti"), parsed.serverId);
        assertEquals(json.getString("ti"), parsed.tenantId);
        assertEquals(json.getString("pu"), parsed.serverURL);
        assertEquals(json.getString("pu"), parsed.baseUrlAuthorization);
        assertEquals(json.getString("iu"), parsed.baseUrlIonGateway);
        assertEquals(json.getString("ot"), parsed.tokenPath);
        assertEquals(json.getString("or"), parsed.revokePath);
        assertEquals(json.getString("cs"), parsed.clientSecret);
        assertEquals(json.getString("ev"), parsed.environmentVariable);
        assertEquals("openid offline_access", parsed.scopes);
        // A freshly parsed payload is unmanaged and selected; callers set mdmServer themselves, as
        // the server helper does.
        assertFalse(parsed.mdmServer);
        assertTrue(parsed.selected);

        json.put("sc", new JSONArray());
        // An empty array gives "", while a missing key gives the default, so the two cases stay
        // distinct.
        assertEquals("", SettingsUtil.parseJSONServerData(json.toString()).scopes);
        json.remove("sc");
        assertEquals("openid profile", SettingsUtil.parseJSONServerData(json.toString()).scopes);

        // sc was removed just above, so this loop covers only the required keys. Each copy lacks
        // one key and must parse to null, with that key as the failure message.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            JSONObject missing = new JSONObject(json.toString());
            String key = keys.next();
            missing.remove(key);
            assertNull(key, SettingsUtil.parseJSONServerData(missing.toString()));
        }
        // Dropping the opening brace makes the text invalid JSON, and "[]" is an array, not an
        // object; both give null rather than an exception.
        assertNull(SettingsUtil.parseJSONServerData(json.toString().substring(1)));
        assertNull(SettingsUtil.parseJSONServerData("[]"));
    }

    /**
     * Managed rows are found and updated by authorization URL and flag, other rows by server id;
     * delete goes by server id.
     */
    @Test
    public void managedRowsMatchedByUrlAndFlag() throws Exception {
        CRDBOperations operations = CRDBOperations.getInstance(TestSupport.context());
        Server custom = server("T1", "https://one/", false);
        Server managed = server("T2", "https://one/", true);
        operations.saveServerDetails(custom);
        // list is called here only to wait until the queued save has reached the table before
        // isServerPresent reads it.
        list(operations);
        assertTrue(operations.isServerPresent(custom));
        // The same URL with the managed flag finds no row, because the stored row is unmanaged.
        assertFalse(operations.isServerPresent(managed));
        // An unmanaged server is looked up by id, and T3 is not stored.
        assertFalse(operations.isServerPresent(server("T3", "https://one/", false)));

        operations.saveServerDetails(managed);
        list(operations);
        Server replacement = server("T3", "https://one/", true);
        replacement.clientID = "managed-client";
        // The managed lookup ignores the id: T3 with the flag and the same URL matches the stored
        // T2 row.
        assertTrue(operations.isServerPresent(replacement));
        // Updating through that match rewrites the managed row, id included, so T2 becomes T3 with
        // the new client; the custom update then goes by its id T1.
        operations.updateServerDetails(replacement);
        custom.clientID = "own-client";
        operations.updateServerDetails(custom);

        List<Server> rows = list(operations);
        // The test expects insertion order, custom row first.
        assertEquals(2, rows.size());
        Server first = rows.get(0), second = rows.get(1);
        assertEquals("T1", first.serverId);
        assertEquals("own-client", first.clientID);
        assertFalse(first.mdmServer);
        assertEquals("T3", second.serverId);
        assertEquals("managed-client", second.clientID);
        assertTrue(second.mdmServer);
        assertEquals("https://one/", second.serverURL);

        // Deletion goes by server id, so only T1 goes and the managed T3 row remains.
        operations.deleteServerDetails(custom);
        rows = list(operations);
        assertEquals(1, rows.size());
        assertEquals("T3", rows.get(0).serverId);
    }

    /** A version-1 table (without serverUrl, mdmServer, selectedServer) keeps its rows and gains the columns. */
    @Test
    public void upgradeFromVersion1() throws Exception {
        // The file name must be the one the app opens, so CRDBOperations finds this old table.
        File file = TestSupport.context().getDatabasePath("com.branerix.LN.CallRequests.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase version1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-1 schema lacks serverUrl, mdmServer and selectedServer.
        version1.execSQL("CREATE TABLE IF NOT EXISTS Servers(id INTEGER, environmentVariable TEXT, scopes TEXT,"
                + " clientID TEXT, serverId TEXT, serverName TEXT, clientSecret TEXT, baseUrlIONGateway TEXT,"
                + " baseUrlAuthorization TEXT, authorizationPath TEXT, tokenPath TEXT, revokePath TEXT,"
                + " callbackUrl TEXT, tenantID TEXT, QRAppAuthVersion TEXT)");
        version1.execSQL("INSERT INTO Servers(serverId, serverName, clientID, baseUrlAuthorization, tokenPath, tenantID)"
                + " VALUES(?, ?, ?, ?, ?, ?)", new Object[]{"OLD", "Old server", "old-client", "https://old/", "token", "OLD"});
        // Marking the file as version 1 and closing it leaves the upgrade to run when the app
        // opens the database.
        version1.setVersion(1);
        version1.close();

        CRDBOperations operations = CRDBOperations.getInstance(TestSupport.context());
        List<Server> rows = list(operations);
        assertEquals(1, rows.size());
        Server old = rows.get(0);
        assertEquals("OLD", old.serverId);
        assertEquals("Old server", old.serverName);
        assertEquals("old-client", old.clientID);
        assertEquals("https://old/", old.baseUrlAuthorization);
        assertEquals("token", old.tokenPath);
        // The added columns hold nothing for the old row: serverURL reads null and both flags read
        // false.
        assertNull(old.serverURL);
        assertFalse(old.mdmServer);
        assertFalse(old.selected);

        // The new columns take writes through the normal update path, and a managed row saved next
        // is found by URL beside the old one.
        old.serverURL = old.baseUrlAuthorization;
        old.selected = true;
        operations.updateServerDetails(old);
        Server managed = server("M", "https://old/", true);
        operations.saveServerDetails(managed);
        rows = list(operations);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).selected);
        assertEquals("https://old/", rows.get(0).serverURL);
        assertTrue(operations.isServerPresent(managed));
    }

    /** The stand-in's payload with another tenant and authorization URL. */
    private Server server(String tenant, String url, boolean mdm) throws Exception {
        // Only ti and pu change, so servers built here differ just in tenant, URL and the managed
        // flag.
        JSONObject json = new JSONObject(server.serverPayload()).put("ti", tenant).put("pu", url);
        Server parsed = SettingsUtil.parseJSONServerData(json.toString());
        parsed.mdmServer = mdm;
        return parsed;
    }

    /** The table's rows as the app reads them, after every queued write. */
    private static List<Server> list(CRDBOperations operations) {
        List<Server> rows = new ArrayList<>();
        // A one-element array lets the lambda set the flag, since the locals it captures must be
        // effectively final.
        boolean[] done = {false};
        TableQuery query = new TableQuery();
        query.tableName = CRSqliteDatabase.TABLE_NAME_SERVERS;
        // getResults answers through the Handler in optionalObject, with the rows in message.obj;
        // returning true marks the message as handled.
        query.optionalObject = new Handler(Looper.getMainLooper(), message -> {
            for (Object row : (List<?>) message.obj) rows.add((Server) row);
            done[0] = true;
            return true;
        });
        operations.getResults(query);
        // The test blocks here until the handler has set done, so the rows list is complete when
        // returned.
        TestSupport.waitFor(() -> done[0]);
        return rows;
    }
}
