// Stand-in for the app's back end: one HTTPS server on localhost with OAuth (token, revoke), the
// ERP's SOAP services, the user detail endpoints and the document store, working on the data of
// seed.json held in memory.
//
// README
//   Run alone (prints the port, the trust store and the server payload to open in the app):
//     mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer \
//         -Dstubserver.port=8443
//   (exec.args would also reach the build's own exec step, so settings go as -Dstubserver.<key>;
//   with java directly, arguments key=value do the same.) Settings, as system properties
//   "stubserver.<key>":
//     port          listening port on localhost, 0 = any free port (default 0)
//     dir           folder of the generated key store and trust store (default target/stubserver)
//     tokenSeconds  lifetime of new access tokens in seconds (default 3600)
//     seed          seed file (default seed.json on the class path, else stubs/server/seed.json)
//   Tests: StubServer.startForTests() starts one server and makes this JVM trust its certificate;
//   serverPayload() is the JSON to give the app (SettingsUtil.parseJSONServerData).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

    private static final String ALIAS = "stubserver";
    private static final String PASSWORD = "stubserver";
    private static final String SOAP = "LN/c4ws/services/";
    private static StubServer shared;

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final File trustStore;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private SeedData data;
    private ErpServices erp;
    private DocumentStore documents;

    /** A refresh token's user and client, or an access token's user, refresh token and expiry. */
    private static class Token {
        String userName, clientId, refreshToken;
        Instant expires;
    }

    /** An HTTP reply. */
    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String error, String description) {
            JsonObject json = new JsonObject();
            json.addProperty("error", error);
            json.addProperty("error_description", description);
            return json(status, json);
        }

        static Reply xml(int status, String xml) {
            return new Reply(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            int equals = arg.indexOf('=');
            if (equals > 0) System.setProperty("stubserver." + arg.substring(0, equals), arg.substring(equals + 1));
        }
        StubServer server = start();
        System.out.println("Back-end stand-in on https://localhost:" + server.getPort());
        System.out.println("Trust store (PKCS12, password " + PASSWORD + "): " + server.getTrustStore());
        System.out.println("Server payload: " + server.serverPayload());
    }

    /**
     * Starts the shared server of this JVM once, with the settings of the system properties, and
     * makes this JVM trust it. Call it before any TLS use.
     */
    public static synchronized StubServer startForTests() throws Exception {
        if (shared == null) {
            shared = start();
            shared.trustInThisJvm();
        }
        return shared;
    }

    /** Starts a server with the settings of the system properties. */
    public static StubServer start() throws Exception {
        return new StubServer();
    }

    private StubServer() throws Exception {
        File dir = new File(setting("dir", "target/stubserver")).getAbsoluteFile();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        KeyStore keys = keyStore(dir);
        trustStore = writeTrustStore(dir, keys.getCertificate(ALIAS));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Explicit trust managers: null would create (and under Conscrypt cache) the JVM's default
        // ones before trustInThisJvm has set the trust-store properties.
        ssl.init(keyManagers.getKeyManagers(), trustManagers(trustStore), null);
        reset();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(setting("port", "0"))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Reply reply;
            try {
                reply = route(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.error(500, "server_error", String.valueOf(e));
            }
            send(exchange, reply);
        });
        server.setExecutor(executor);
        server.start();
    }

    private static String setting(String key, String otherwise) {
        return System.getProperty("stubserver." + key, otherwise);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public File getTrustStore() {
        return trustStore;
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** Reloads the seed data: seeded calls only, no stored documents. Tokens stay valid. */
    public synchronized void reset() throws IOException {
        data = SeedData.load(setting("seed", null));
        erp = new ErpServices(data);
        documents = new DocumentStore();
    }

    /** Ends the life of every access token issued so far; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        for (Token token : accessTokens.values()) {
            token.expires = Instant.EPOCH;
        }
    }

    /** The call request with this id, in any company, as the server holds it now. */
    public synchronized SeedData.Call findCall(String id) {
        return data.call(null, id);
    }

    /**
     * Sets the trust-store system properties to this server's trust store and makes it the default
     * for new TLS contexts and for HttpsURLConnection.
     */
    public void trustInThisJvm() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers(trustStore), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** The server payload (SettingsUtil.parseJSONServerData keys) that points the app here. */
    public synchronized String serverPayload() {
        SeedData.Server s = data.server;
        String base = "https://localhost:" + getPort();
        JsonObject payload = new JsonObject();
        payload.addProperty("ti", s.tenant);
        payload.addProperty("ci", data.clients.get(0).id);
        payload.addProperty("cs", data.clients.get(0).secret);
        payload.addProperty("iu", base + s.gatewayPath);
        payload.addProperty("pu", base + s.authPath);
        payload.addProperty("oa", s.authorizePath);
        payload.addProperty("ot", s.tokenPath);
        payload.addProperty("or", s.revokePath);
        payload.addProperty("ru", s.callbackUrl);
        payload.addProperty("ev", s.environment);
        payload.addProperty("v", s.version);
        if (s.scopes != null) {
            JsonArray scopes = new JsonArray();
            for (String scope : s.scopes) scopes.add(scope);
            payload.add("sc", scopes);
        }
        return payload.toString();
    }

    /** The key store made by keytool on the first start, shared by later starts. */
    private static KeyStore keyStore(File dir) throws Exception {
        File file = new File(dir, "server.p12");
        if (!file.exists()) {
            File made = new File(dir, "server-" + UUID.randomUUID() + ".p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                    + File.separator + "keytool", "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", made.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(read(keytool.getInputStream()), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
            Files.move(made.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
        return load(file);
    }

    /** A PKCS12 trust store holding the certificate, named after it so each key has its own. */
    private static File writeTrustStore(File dir, Certificate certificate) throws Exception {
        File file = new File(dir, "trust-" + Integer.toHexString(Arrays.hashCode(certificate.getEncoded())) + ".p12");
        if (!file.exists()) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry(ALIAS, certificate);
            File made = new File(dir, "trust-" + UUID.randomUUID() + ".p12");
            try (OutputStream out = new FileOutputStream(made)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            Files.move(made.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
        return file;
    }

    private static TrustManager[] trustManagers(File trustStore) throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(load(trustStore));
        return trust.getTrustManagers();
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private synchronized Reply route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        SeedData.Server s = data.server;
        if (path.equals(s.authPath + s.tokenPath) || path.equals(s.authPath + s.revokePath)) {
            if (!method.equals("POST")) return Reply.error(405, "invalid_request", "Use POST");
            Map<String, String> form = parameters(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            SeedData.Client client = client(form);
            if (client == null) return Reply.error(401, "invalid_client", "Unknown client or wrong client secret");
            return path.equals(s.authPath + s.tokenPath) ? token(client, form) : revoke(client, form.get("token"));
        }
        String prefix = s.gatewayPath + "/" + s.tenant + "/";
        if (!path.startsWith(prefix)) return Reply.error(404, "not_found", "No resource " + path);
        SeedData.User user = bearer(exchange);
        if (user == null) return Reply.error(401, "Unauthorized", "A live Bearer access token is required");
        String rest = path.substring(prefix.length());
        byte[] body = read(exchange.getRequestBody());
        if (rest.startsWith(SOAP) && ErpServices.SERVICES.contains(rest.substring(SOAP.length()))) {
            if (!method.equals("POST")) return Reply.error(405, "invalid_request", "Use POST");
            try {
                return Reply.xml(200, erp.handle(rest.substring(SOAP.length()), body, user));
            } catch (ErpServices.Fault fault) {
                return Reply.xml(500, ErpServices.fault(fault.getMessage()));
            }
        }
        if (rest.equals("Mingle/SocialService.Svc/User/Detail")) {
            JsonObject detail = new JsonObject();
            detail.addProperty("UserName", user.userName);
            detail.addProperty("UserGUID", user.guid);
            return Reply.json(200, listIn("UserDetailList", detail));
        }
        if (rest.equals("ifsservice/usermgt/v2/users/me")) {
            JsonObject me = new JsonObject();
            me.addProperty("id", user.guid);
            me.addProperty("ifsPersonId", user.personId);
            JsonObject reply = new JsonObject();
            reply.add("response", listIn("userlist", me));
            return Reply.json(200, reply);
        }
        if (rest.startsWith("IDM/api/")) {
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + prefix + "IDM/api/";
            return documents.handle(method, rest.substring("IDM/api/".length()),
                    parameters(exchange.getRequestURI().getRawQuery()), new String(body, StandardCharsets.UTF_8), user, base);
        }
        return Reply.error(404, "not_found", "No resource " + path);
    }

    /** {key: [element]} */
    private static JsonObject listIn(String key, JsonElement element) {
        JsonArray list = new JsonArray();
        list.add(element);
        JsonObject object = new JsonObject();
        object.add(key, list);
        return object;
    }

    /** The client named by client_id, if client_secret is its secret. */
    private SeedData.Client client(Map<String, String> form) {
        SeedData.Client client = data.client(form.get("client_id"));
        return client != null && client.secret.equals(form.get("client_secret")) ? client : null;
    }

    /** The password and refresh_token grants. */
    private Reply token(SeedData.Client client, Map<String, String> form) {
        String grant = String.valueOf(form.get("grant_type"));
        String refreshToken;
        Token refresh;
        if (grant.equals("password")) {
            SeedData.User user = data.user(form.get("username"));
            if (user == null || !user.password.equals(form.get("password"))) {
                return Reply.error(400, "invalid_grant", "Wrong user name or password");
            }
            refresh = new Token();
            refresh.userName = user.userName;
            refresh.clientId = client.id;
            refreshToken = newToken();
            refreshTokens.put(refreshToken, refresh);
        } else if (grant.equals("refresh_token")) {
            refreshToken = form.get("refresh_token");
            refresh = refreshToken == null ? null : refreshTokens.get(refreshToken);
            if (refresh == null || !refresh.clientId.equals(client.id)) {
                return Reply.error(400, "invalid_grant", "The refresh token is not valid");
            }
        } else {
            return Reply.error(400, "unsupported_grant_type", "Grant type " + grant + " is not supported");
        }
        long lifetime = Long.parseLong(setting("tokenSeconds", "3600"));
        Token access = new Token();
        access.userName = refresh.userName;
        access.refreshToken = refreshToken;
        access.expires = Instant.now().plusSeconds(lifetime);
        String accessToken = newToken();
        accessTokens.put(accessToken, access);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken);
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("expires_in", lifetime);
        reply.addProperty("refresh_token", refreshToken);
        return Reply.json(200, reply);
    }

    /** Revokes an access token, or a refresh token together with its access tokens. */
    private Reply revoke(SeedData.Client client, String token) {
        if (token == null) return Reply.error(400, "invalid_request", "token is required");
        Token refresh = refreshTokens.get(token);
        if (refresh != null && refresh.clientId.equals(client.id)) {
            refreshTokens.remove(token);
            for (Iterator<Token> it = accessTokens.values().iterator(); it.hasNext(); ) {
                if (token.equals(it.next().refreshToken)) it.remove();
            }
        } else {
            accessTokens.remove(token);
        }
        return new Reply(200, null, new byte[0]);
    }

    /** The user of a live Bearer access token, else null. */
    private SeedData.User bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        Token token = accessTokens.get(header.substring(7).trim());
        return token == null || !token.expires.isAfter(Instant.now()) ? null : data.user(token.userName);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** Decodes a=1&b=2 (a form body or a raw query); null gives none. */
    private static Map<String, String> parameters(String text) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        if (text == null) return parameters;
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }
}
