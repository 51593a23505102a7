/*
 * Reads the app's managed restrictions and applies them. The two boolean flags are written to
 * SharedValues first, and fall back to false when absent. Then a non-empty server payload is
 * parsed, marked as managed, and either updated or inserted in the server table. Finally it is
 * made the active server in preferences. If a different server is already stored, preferences are
 * cleared first, unless custom servers are allowed and the current server was not managed; in that
 * case the active server is left alone. Any exception is printed and swallowed.
 */
package com.branerix.ln.callrequests.mdm;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.branerix.ln.callrequests.database.CRDBOperations;
import com.branerix.ln.callrequests.multipleservers.Server;
import com.branerix.ln.callrequests.multipleservers.SettingsUtil;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

/**
 * Reads the managed app restrictions (keys declared in res/xml/app_restrictions.xml) and applies
 * them: the server payload becomes the stored MDM server, the two flags go to SharedValues.
 */
public class ManageConfigurations {
    public static final String KEY_SERVER_PAYLOAD = "serverPayload";
    public static final String KEY_FORCE_ANALYTICS = "forceAnalytics";
    public static final String KEY_ALLOW_CUSTOM_SERVER_LIST = "allowCustomServerList";

    public void manageConfigurations(Context context) {
        try {
            RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
            // A missing service or a null bundle is treated as an empty bundle, so both flags
            // become false and no server is applied.
            Bundle restrictions = restrictionsManager == null ? null : restrictionsManager.getApplicationRestrictions();
            if (restrictions == null) restrictions = new Bundle();
            SharedValues sharedValues = SharedValues.getInstance(context);
            sharedValues.setForceAnalytics(restrictions.getBoolean(KEY_FORCE_ANALYTICS, false));
            sharedValues.setAllowCustomServerList(restrictions.getBoolean(KEY_ALLOW_CUSTOM_SERVER_LIST, false));

            String payload = restrictions.getString(KEY_SERVER_PAYLOAD);
            // Without a payload only the flags change; stored servers and preferences are left as
            // they are.
            if (TextUtils.isEmpty(payload)) return;
            Server server = SettingsUtil.parseJSONServerData(payload);
            if (server == null) {
                Utils.trackLogThread("Managed server payload could not be parsed");
                return;
            }
            // Set before the database write and the preference update, which both receive this
            // same object.
            server.mdmServer = true;
            CRDBOperations crdbOperations = CRDBOperations.getInstance(context);
            // An existing matching server is updated in place; otherwise a new one is inserted.
            if (crdbOperations.isServerPresent(server)) {
                crdbOperations.updateServerDetails(server);
            } else {
                crdbOperations.saveServerDetails(server);
            }
            // A managed server that replaces a different stored one starts from cleared user data.
            // Where custom servers are allowed, a server the user added stays the stored one.
            if (sharedValues.isSharedPreferencesSaved()
                    && (!TextUtils.equals(sharedValues.getServerId(), server.serverId)
                    || !TextUtils.equals(sharedValues.getBaseURL_authorization(), server.baseUrlAuthorization))) {
                // Returning here also skips setServerDataInPreferences, so the managed server is
                // stored but the user's server stays active. Example: saved server A, managed
                // payload B, custom list allowed, A not managed.
                if (sharedValues.isAllowCustomServerList() && !sharedValues.isMDMServer()) return;
                Utils.clearPreferences(context);
            }
            SettingsUtil.setServerDataInPreferences(context, server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
