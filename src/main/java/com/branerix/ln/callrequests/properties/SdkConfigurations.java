/*
 * Holds the OAuth-style settings handed to an SDK as one eagerly created shared instance: the
 * token, authorization and revoke endpoints, host, client id and secret, callback URL, tenant and
 * scope. Every string starts as null and changes only through its setter, so a reader sees null
 * for any value that has not been set. The configuration flag is a separate boolean that starts
 * false. No method sets it from the other fields, so the caller that fills them must also set the
 * flag to mark the configuration as complete.
 */
package com.branerix.ln.callrequests.properties;

public class SdkConfigurations {
    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    public static final SdkConfigurations INSTANCE = new SdkConfigurations();
    /**
     * Null until set, so callers building requests must handle a missing value.
     */
    private String m_token = null;
    private String m_authorization = null;
    private String m_revoke = null;
    private String m_hostName = null;
    private String m_clientId = null;
    private String m_callbackUrl = null;
    private String m_tenant = null;
    private String m_scope = null;
    private String m_clientSecret = null;
    /**
     * Changed only by setConfigurationFlag; filling the other fields does not turn it on.
     */
    private boolean m_configurationFlag = false;

    public static SdkConfigurations getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return m_token;
    }

    public void setToken(String token) {
        this.m_token = token;
    }

    public String getAuthorization() {
        return m_authorization;
    }

    public void setAuthorization(String authorization) {
        this.m_authorization = authorization;
    }

    public String getRevoke() {
        return m_revoke;
    }

    public void setRevoke(String revoke) {
        this.m_revoke = revoke;
    }

    public String getHostName() {
        return m_hostName;
    }

    public void setHostName(String hostName) {
        this.m_hostName = hostName;
    }

    public String getClientId() {
        return m_clientId;
    }

    public void setClientId(String clientId) {
        this.m_clientId = clientId;
    }

    public String getCallbackUrl() {
        return m_callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.m_callbackUrl = callbackUrl;
    }

    public String getTenant() {
        return m_tenant;
    }

    public void setTenant(String tenant) {
        this.m_tenant = tenant;
    }

    public String getScope() {
        return m_scope;
    }

    public void setScope(String scope) {
        this.m_scope = scope;
    }

    public String getClientSecret() {
        return m_clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.m_clientSecret = clientSecret;
    }

    public boolean getConfigurationFlag() {
        return m_configurationFlag;
    }

    public void setConfigurationFlag(boolean configuration) {
        this.m_configurationFlag = configuration;
    }
}
