/*
 * Copies one server's connection settings between a Server object, the app's SharedValues
 * preference store and a JSON payload. parseJSONServerData builds a Server from JSON, and
 * setServerDataInPreferences persists such a Server. getServerFromPreferences reads the stored
 * values back into a new Server, and clearServerFromPrefs blanks them. setServerDataInPreferences
 * and clearServerFromPrefs write the same fifteen values, and the isSharedPreferencesSaved flag
 * records which of the two ran last.
 */
package com.branerix.ln.callrequests.multipleservers;

import android.content.Context;

import com.branerix.ln.callrequests.sharedpreferences.SharedValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsUtil {

    /**
     * Writes every field of currentServer into SharedValues and then marks the store as saved;
     * currentServer must be non-null, since its fields are read directly.
     */
    public static void setServerDataInPreferences(Context context, Server currentServer) {
        SharedValues sharedValues = SharedValues.getInstance(context);
        sharedValues.setEnvironmentVariable(currentServer.environmentVariable);
        sharedValues.setServerId(currentServer.serverId);
        sharedValues.setMDMServer(currentServer.mdmServer);
        sharedValues.setClientID(currentServer.clientID);
        sharedValues.setClientSecret(currentServer.clientSecret);
        sharedValues.setBaseURLIONGateWay(currentServer.baseUrlIonGateway);
        sharedValues.setBaseURL_authorization(currentServer.baseUrlAuthorization);
        sharedValues.setAuthorizationPath(currentServer.authorizationPath);
        sharedValues.setTokenPath(currentServer.tokenPath);
        sharedValues.setRevokePath(currentServer.revokePath);
        sharedValues.setCallBackURL(currentServer.callbackUrl);
        sharedValues.setTenantId(currentServer.tenantId);
        sharedValues.setScopes(currentServer.scopes);
        sharedValues.setQrAppAuthVersion(currentServer.qrAppAuthVersion);
        // The saved flag is written last, so it turns true only after every server value has been
        // written.
        sharedValues.setIsSharedPreferencesSaved(true);
    }

    /**
     * Resets each value that setServerDataInPreferences writes: strings become empty and the MDM
     * flag becomes false.
     */
    public static void clearServerFromPrefs(Context context) {
        SharedValues sharedValues = SharedValues.getInstance(context);
        // The saved flag is cleared first, so a reader that checks it stops treating the store as
        // holding a server before the values are blanked.
        sharedValues.setIsSharedPreferencesSaved(false);
        sharedValues.setEnvironmentVariable("");
        sharedValues.setClientID("");
        sharedValues.setClientSecret("");
        sharedValues.setBaseURLIONGateWay("");
        sharedValues.setBaseURL_authorization("");
        sharedValues.setAuthorizationPath("");
        sharedValues.setTokenPath("");
        sharedValues.setRevokePath("");
        sharedValues.setCallBackURL("");
        sharedValues.setTenantId("");
        sharedValues.setQrAppAuthVersion("");
        sharedValues.setScopes("");
        sharedValues.setServerId("");
        sharedValues.setMDMServer(false);
    }

    /**
     * Returns a fully filled Server, or null if the payload is not valid JSON or lacks any
     * required key. All reads happen before the Server is constructed, so a failure never yields a
     * partly filled object.
     */
    public static Server parseJSONServerData(String jsonPayload) {
        Server server = null;
        try {
            String envVariable;
            JSONObject jsonObject = new JSONObject(jsonPayload);
            // Each getString throws JSONException when its key is absent, so every one of these
            // eleven keys is required; only "sc" is optional.
            String keyClientId = jsonObject.getString("ci");
            String keyClientSecret = jsonObject.getString("cs");
            String keyIONGatewayURL = jsonObject.getString("iu");
            String keyAuthBaseURL = jsonObject.getString("pu");
            String keyAuthPath = jsonObject.getString("oa");
            String keyTokenPath = jsonObject.getString("ot");
            String keyRevokePath = jsonObject.getString("or");
            String keyCallbackURL = jsonObject.getString("ru");
            String keyTenant = jsonObject.getString("ti");
            envVariable = jsonObject.getString("ev");
            String keyAppVersion = jsonObject.getString("v");
            String keyScopes;
            // Joins the "sc" array into one space-separated string. For example,
            // ["openid","email"] becomes "openid email ", and trim gives "openid email". An empty
            // array gives an empty string, not the default.
            if (jsonObject.has("sc")) {
                JSONArray jsonArray = jsonObject.getJSONArray("sc");
                StringBuilder scopes = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    scopes.append(jsonArray.getString(i)).append(" ");
                }
                keyScopes = scopes.toString().trim();
            } else {
                // With no "sc" key, the scopes fall back to "openid profile".
                keyScopes = "openid profile";
            }
            // The tenant value is passed in both the first and fourth constructor positions. The
            // assignments that follow set the remaining fields directly, including fields the
            // constructor may already have filled.
            server = new Server(keyTenant, keyAuthBaseURL, keyAuthPath, keyTenant, false, true);
            server.environmentVariable = envVariable;
            server.clientID = keyClientId;
            server.clientSecret = keyClientSecret;
            server.baseUrlIonGateway = keyIONGatewayURL;
            server.baseUrlAuthorization = keyAuthBaseURL;
            server.authorizationPath = keyAuthPath;
            server.tokenPath = keyTokenPath;
            server.revokePath = keyRevokePath;
            server.callbackUrl = keyCallbackURL;
            server.tenantId = keyTenant;
            server.scopes = keyScopes;
            server.qrAppAuthVersion = keyAppVersion;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return server;
    }

    /**
     * Always returns a new Server, even when nothing has been saved. It does not read the saved
     * flag, so callers must check that flag to know whether these values describe a real server.
     */
    public static Server getServerFromPreferences(Context context) {
        Server currentServer = new Server();
        SharedValues sharedData = SharedValues.getInstance(context);
        currentServer.environmentVariable = sharedData.getEnvironmentVariable();
        currentServer.scopes = sharedData.getScopes();
        currentServer.clientID = sharedData.getClientID();
        currentServer.clientSecret = sharedData.getClientSecret();
        currentServer.baseUrlIonGateway = sharedData.getBaseURLIONGateWay();
        currentServer.baseUrlAuthorization = sharedData.getBaseURL_authorization();
        currentServer.authorizationPath = sharedData.getAuthorizationPath();
        currentServer.tokenPath = sharedData.getTokenPath();
        currentServer.revokePath = sharedData.getRevokePath();
        currentServer.callbackUrl = sharedData.getCallBackURL();
        currentServer.tenantId = sharedData.getTenantId();
        currentServer.qrAppAuthVersion = sharedData.getQrAppAuthVersion();
        // No separate name or URL is stored, so serverName is rebuilt from the tenant id and
        // serverURL from the authorization base URL.
        currentServer.serverName = sharedData.getTenantId();
        currentServer.serverURL = sharedData.getBaseURL_authorization();
        currentServer.mdmServer = sharedData.isMDMServer();
        currentServer.serverId = sharedData.getServerId();

        return currentServer;
    }
}
