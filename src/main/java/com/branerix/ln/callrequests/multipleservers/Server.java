package com.branerix.ln.callrequests.multipleservers;

/**
 * One server's connection settings, as stored in the Servers table and in SharedValues.
 * serverURL holds the authorization base URL; mdmServer marks a server set by managed
 * configuration.
 */
public class Server {

    public String serverId;
    public String serverURL;
    public String serverName;
    public String environmentVariable;
    public String scopes;
    public String clientID;
    public String clientSecret;
    public String baseUrlIonGateway;
    public String baseUrlAuthorization;
    public String authorizationPath;
    public String tokenPath;
    public String revokePath;
    public String callbackUrl;
    public String tenantId;
    public String qrAppAuthVersion;
    public boolean mdmServer;
    public boolean selected;

    public Server() {
    }

    public Server(String serverId, String serverURL, String authorizationPath, String serverName, boolean mdmServer, boolean selected) {
        this.serverId = serverId;
        this.serverURL = serverURL;
        this.authorizationPath = authorizationPath;
        this.serverName = serverName;
        this.mdmServer = mdmServer;
        this.selected = selected;
    }

    public boolean isMDMServer() {
        return mdmServer;
    }

    public String getServerURL() {
        return serverURL;
    }
}
