/*
 * Keeps app settings, OAuth values, tokens and user choices in one private preferences file named
 * "CREDENTIALS", reached through a single lazily created instance. Callers get it with
 * getInstance(Context), and the context given on the first call picks the store until setContext
 * rebinds it. Each setter opens a new editor, writes its key (saveToken writes three) and saves.
 * Most setters use the blocking commit. The user GUID, server id, custom server list, MDM,
 * force-analytics and analytics-user setters use the asynchronous apply. Getters return a per-key
 * default when a key is absent ("", null, false, 0 or "[]"), so callers must check for the default
 * that key uses.
 */
package com.branerix.ln.callrequests.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.branerix.ln.callrequests.utilities.Utils;

import org.json.JSONArray;

public class SharedValues {

    /**
     * Holds the editor of the latest write; every setter replaces it with a fresh edit() first, so
     * no pending change carries over from one setter to the next.
     */
    private SharedPreferences.Editor mSharedPreferencesEditor;
    /**
     * Every getter reads from this store and every setter edits it; it is set in the constructor
     * and may be replaced by setContext.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Created by the first getInstance call and then returned for the rest of the process.
     */
    private static SharedValues INSTANCE = null;

    /**
     * Private, so getInstance is the only way to build one; MODE_PRIVATE keeps the file readable
     * only by this app.
     */
    private SharedValues(Context context) {
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences("CREDENTIALS", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" rather than null when no version has been stored.
     */
    public String getQrAppAuthVersion() {
        return mSharedPreferences.getString("QR_APP_AUTH_VERSION", "");
    }

    public void setQrAppAuthVersion(String qrAppAuthVersion) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("QR_APP_AUTH_VERSION", qrAppAuthVersion);
        // commit writes to disk before returning, so a read right after this call sees the new
        // value even across a process restart.
        mSharedPreferencesEditor.commit();
    }

    /**
     * The context only matters on the first call; for example, if screen A calls first and screen
     * B calls later, B gets the instance opened through A and its own context is not used.
     */
    public static SharedValues getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SharedValues(context);
            return INSTANCE;
        }
        return INSTANCE;
    }

    /**
     * A null context is ignored and the current store is kept; otherwise the same "CREDENTIALS"
     * file is reopened through the given context, so stored values stay the same.
     */
    public void setContext(Context context) {
        if (context != null) {
            mSharedPreferences = context.getSharedPreferences("CREDENTIALS", Context.MODE_PRIVATE);
        }
    }

    public void setScopes(String scopes) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SCOPES", scopes);
        mSharedPreferencesEditor.commit();
    }

    public String getScopes() {
        return mSharedPreferences.getString("SCOPES", "");
    }

    public String getEnvironmentVariable() {
        return mSharedPreferences.getString("ENVIRONMENT_VARIABLE", "");
    }

    public void setEnvironmentVariable(String environmentVariable) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("ENVIRONMENT_VARIABLE", environmentVariable);
        mSharedPreferencesEditor.commit();
    }


    /**
     * Unlike the "" defaults above, the client id, secret, base URLs and OAuth paths default to
     * null, so callers can test for null to spot a missing setting.
     */
    public String getClientID() {
        return mSharedPreferences.getString("CLIENT_ID", null);
    }
    public void setClientID(String clientID) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CLIENT_ID", clientID);
        mSharedPreferencesEditor.commit();
    }

    public String getClientSecret() {
        return mSharedPreferences.getString("CLIENT_SECRET", null);
    }
    public void setClientSecret(String clientSecret) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CLIENT_SECRET", clientSecret);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Stays false until setIsSharedPreferencesSaved(true) is called, which lets callers tell a
     * first run from a configured one.
     */
    public boolean isSharedPreferencesSaved() {
        return mSharedPreferences.getBoolean("SAVED", false);
    }
    public void setIsSharedPreferencesSaved(boolean isSharedPreferencesSaved) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("SAVED", isSharedPreferencesSaved);
        mSharedPreferencesEditor.commit();
    }

    public String getSoldToBP() {
        return mSharedPreferences.getString("SOLDTOBP", "");
    }

    public void setSoldToBP(String SoldToBP) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SOLDTOBP", SoldToBP);
        mSharedPreferencesEditor.commit();
    }

    public String getBaseURLIONGateWay() {
        return mSharedPreferences.getString("BASEURL_ION_GATEWAY", null);
    }

    public void setBaseURLIONGateWay(String baseURLIONGateWay) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("BASEURL_ION_GATEWAY", baseURLIONGateWay);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns null when unset, like getBaseURLIONGateWay.
     */
    public String getBaseURL_authorization(){
        return mSharedPreferences.getString("BASEURL_AUTHORIZATION", null);
    }

    public void setBaseURL_authorization(String baseURL_authorization) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("BASEURL_AUTHORIZATION", baseURL_authorization);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Reads the "DO_NOT_SHOW" key, the same key setShowChecked writes, so this returns whatever
     * value was last passed there, and false if none was.
     */
    public boolean isShowChecked() {
        return mSharedPreferences.getBoolean("DO_NOT_SHOW", false);
    }

    public void setShowChecked(boolean showChecked) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("DO_NOT_SHOW", showChecked);
        mSharedPreferencesEditor.commit();
    }

    /**
     * The three values go into one editor and are committed together, so access token, refresh
     * token and expiry are saved as one batch; a null argument passed to putString removes that
     * key instead of storing null.
     */
    public void saveToken(String accessToken, String refreshToken, String tokenExpire) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("ACCESS_TOKEN", accessToken);
        mSharedPreferencesEditor.putString("REFRESH_TOKEN", refreshToken);
        mSharedPreferencesEditor.putString("TOKEN_EXPIRE", tokenExpire);
        mSharedPreferencesEditor.commit();
    }

    public String getRefreshToken() {
        return mSharedPreferences.getString("REFRESH_TOKEN", "");
    }

    public String getAccessToken() {
        return mSharedPreferences.getString("ACCESS_TOKEN", "");
    }

    /**
     * Only the access token and its expiry are removed; REFRESH_TOKEN is kept, so afterwards
     * getAccessToken returns "" while getRefreshToken still returns the stored value.
     */
    public void removeAccessToken() {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.remove("ACCESS_TOKEN");
        mSharedPreferencesEditor.remove("TOKEN_EXPIRE");
        mSharedPreferencesEditor.commit();
    }

    /**
     * What is stored is the value Utils.getCompany derives from the argument, not the argument
     * itself, so getCompany returns that derived value.
     */
    public void saveCompany(String company) {

        String selectedCompanyName = Utils.getCompany(company);
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("COMPANY", selectedCompanyName);
        mSharedPreferencesEditor.commit();
    }

    /**
     * After this, getCompany returns "" until saveCompany is called again.
     */
    public void removeCompany() {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.remove("COMPANY");
        mSharedPreferencesEditor.commit();
    }

    public String getCompany() {
        return mSharedPreferences.getString("COMPANY", "");
    }

    public String getSoldToBPDesc() {
        return mSharedPreferences.getString("SOLDTOBPDESC", "");
    }
    public void setSoldToBPDesc(String SoldToBPDesc) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SOLDTOBPDESC", SoldToBPDesc);
        mSharedPreferencesEditor.commit();
    }


    /**
     * Removes only the description; the SOLDTOBP value stays in place.
     */
    public void removeSoldToBpDesc() {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.remove("SOLDTOBPDESC");
        mSharedPreferencesEditor.commit();
    }

    public boolean isDebugEnabled() {
        return mSharedPreferences.getBoolean("DEBUG_ENABLED", false);
    }

    public void setDebugEnabled(boolean isDebugEnabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("DEBUG_ENABLED", isDebugEnabled);
        mSharedPreferencesEditor.commit();
    }

    /**
     * A plain int that defaults to 0 when nothing has been saved.
     */
    public int getQualityPosition() {
        return mSharedPreferences.getInt("IMAGE_QUALITY", 0);
    }

    public void setQualityPosition(int qualityPosition) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putInt("IMAGE_QUALITY", qualityPosition);
        mSharedPreferencesEditor.commit();
    }

    public String getAuthorizationPath() {
        return mSharedPreferences.getString("AUTH_PATH", null);
    }

    public void setAuthorizationPath(String authorizationPath) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("AUTH_PATH", authorizationPath);
        mSharedPreferencesEditor.commit();
    }

    public String getTokenPath() {
        return mSharedPreferences.getString("TOKEN_PATH", null);
    }

    public void setTokenPath(String tokenPath) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("TOKEN_PATH", tokenPath);
        mSharedPreferencesEditor.commit();
    }
    public String getRevokePath() {
        return mSharedPreferences.getString("REVOKE_PATH", null);
    }

    public void setRevokePath(String revokePath) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("REVOKE_PATH", revokePath);
        mSharedPreferencesEditor.commit();
    }
    public String getCallBackURL() {
        return mSharedPreferences.getString("CALLBACK_URL", null);
    }

    public void setCallBackURL(String callBackURL) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CALLBACK_URL", callBackURL);
        mSharedPreferencesEditor.commit();
    }
    public String getTenantId() {
        return mSharedPreferences.getString("TENANT", null);
    }

    public void setTenantId(String tenantID) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("TENANT", tenantID);
        mSharedPreferencesEditor.commit();
    }


    public void setHasUserDetailsSaved(boolean hasUserDetailsSaved) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("USER_DETAILS_SAVED", hasUserDetailsSaved);
        mSharedPreferencesEditor.commit();
    }

    public boolean hasUserDetailsSaved() {
        return mSharedPreferences.getBoolean("USER_DETAILS_SAVED", false);
    }

    /**
     * The key is spelled "userGUID", unlike the upper-case keys elsewhere; changing any key string
     * leaves values stored under the old key unreadable.
     */
    public String getUserGUID() {
        return mSharedPreferences.getString("userGUID", "");
    }

    public void setUserGUID(String userGUID) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("userGUID", userGUID);
        // apply updates the in-memory copy at once and writes to disk in the background, so
        // getUserGUID on this instance sees the new value right away.
        mSharedPreferencesEditor.apply();
    }

    public String getServerId() {
        return mSharedPreferences.getString("SERVER_ID", null);
    }

    public void setServerId(String serverId) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SERVER_ID", serverId);
        mSharedPreferencesEditor.apply();
    }

    public boolean isAllowCustomServerList() {
        return mSharedPreferences.getBoolean("ALLOW_CUSTOM_SERVER_LIST", false);
    }

    public void setAllowCustomServerList(boolean allowCustomServerList) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("ALLOW_CUSTOM_SERVER_LIST", allowCustomServerList);
        mSharedPreferencesEditor.apply();
    }

    public boolean isMDMServer() {
        return mSharedPreferences.getBoolean("MDM_SERVER", false);
    }

    public void setMDMServer(boolean flag) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("MDM_SERVER", flag);
        mSharedPreferencesEditor.apply();
    }

    public boolean isForceAnalyticsSet() {
        return mSharedPreferences.getBoolean("FORCE_ANALYTICS", false);
    }

    public void setForceAnalytics(boolean flag) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("FORCE_ANALYTICS", flag);
        mSharedPreferencesEditor.apply();
    }

    public boolean isAnalyticsSet() {
        return mSharedPreferences.getBoolean("ANALYTICS", false);
    }

    public void setAnalytics(boolean flag) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("ANALYTICS", flag);
        // Uses commit, unlike the nearby analytics setters that use apply, so this flag is on disk
        // when the call returns.
        mSharedPreferencesEditor.commit();
    }

    public String getAnalyticsUser() {
        return mSharedPreferences.getString("ANALYTICS_USER", null);

    }

    public void setAnalyticsUser(String value) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("ANALYTICS_USER", value);
        mSharedPreferencesEditor.apply();
    }

    /**
     * The default is new JSONArray().toString(), which is "[]", so callers can always parse the
     * result as a JSON array without a null check.
     */
    public String getSelectedHighPriorities() {
        return mSharedPreferences.getString("SELECTED_HIGH_PRIORITIES",
                new JSONArray().toString());
    }

    /**
     * Stores the array's JSON text, and the getter hands that text back as a String for the caller
     * to parse; a null array throws NullPointerException here.
     */
    public void saveSelectedHighPriorities(JSONArray priorities) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SELECTED_HIGH_PRIORITIES",
                priorities.toString());
        mSharedPreferencesEditor.commit();
    }

    public String getSelectedMediumPriorities() {
        return mSharedPreferences.getString("SELECTED_MEDIUM_PRIORITIES",
                new JSONArray().toString());
    }

    /**
     * Works like saveSelectedHighPriorities but under its own key, so the two lists are saved and
     * read independently.
     */
    public void saveSelectedMediumPriorities(JSONArray priorities) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SELECTED_MEDIUM_PRIORITIES",
                priorities.toString());
        mSharedPreferencesEditor.commit();
    }


}
