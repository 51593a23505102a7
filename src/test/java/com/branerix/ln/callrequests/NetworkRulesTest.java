package com.branerix.ln.callrequests;

import android.app.Activity;
import android.app.Dialog;

import com.branerix.ln.callrequests.activities.AboutActivity;
import com.branerix.ln.callrequests.httphelper.NetworkAdapter;
import com.branerix.ln.callrequests.httphelper.OnNetworkResponse;
import com.branerix.ln.callrequests.httphelper.ResponseData;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** NetworkAdapter's routing of error replies to its callbacks and alerts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    private static String codes;
    private StubServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        TestSupport.storeServer(server);
        host = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /** Empty body, 401 (with a body or none) and 400 without a token go to their callbacks without an alert. */
    @Test
    public void authorizationAndEmptyReplies() throws Exception {
        String codes = codes();
        assertEquals("null", route(codes + "500?empty"));
        assertEquals("auth", route(codes + "401?empty"));
        assertEquals("auth", route(ApplicationProperties.getInstance(host).getCOMPANY_URL()));
        assertEquals("auth", route(codes + "400"));
        SharedValues.getInstance(host).saveToken("access", "refresh", "id");
        assertEquals("error: " + host.getString(R.string.serverNotFound), route(codes + "400"));
    }

    /** 403, 404, 408/504 and a 500 without a fault show their own messages. */
    @Test
    public void errorCodesShowTheirAlerts() throws Exception {
        String codes = codes();
        assertEquals("error: " + host.getString(R.string.forbiddenAccess) + " Status : 403", route(codes + "403"));
        assertEquals("error: " + host.getString(R.string.serviceNotFound), route("https://localhost:" + server.getPort() + "/none"));
        assertEquals("error: " + host.getString(R.string.errorTimeout), route(codes + "408"));
        assertEquals("error: " + host.getString(R.string.errorTimeout), route(codes + "504"));
        assertEquals("error: " + host.getString(R.string.internalServer), route(codes + "500"));
    }

    /** Requests of one adapter each report their own outcome: a failure after a success is no success. */
    @Test
    public void eachRequestReportsItsOwnOutcome() throws Exception {
        NetworkAdapter adapter = new NetworkAdapter(host);
        assertEquals("ok", route(adapter, codes() + "200"));
        assertEquals("null", route(adapter, "no url"));
    }

    /** A downloaded video that cannot be written (a folder holds its name) is reported as failed. */
    @Test
    public void unsavedVideoIsAFailure() throws Exception {
        SharedValues.getInstance(host).setBaseURLIONGateWay(codes() + "200");
        File video = new File(TestSupport.mountPictures(), "srvideos/clip.mp4");
        video.mkdirs();
        String[] got = new String[1];
        new NetworkAdapter(host).downloadVideo("CL000101", "doc-1", video.getName(), recorder(got));
        TestSupport.waitFor(() -> got[0] != null);
        assertEquals("error", got[0]);
    }

    /** The callback NetworkAdapter chose for a GET of the url, and the alert it showed. */
    private String route(String url) {
        return route(new NetworkAdapter(host), url);
    }

    private String route(NetworkAdapter adapter, String url) {
        Dialog last = ShadowDialog.getLatestDialog();
        if (last != null) last.dismiss();
        String[] got = new String[1];
        adapter.apiRequest("test_connection_request", url, recorder(got));
        TestSupport.waitFor(() -> got[0] != null);
        String alert = TestSupport.dialogMessage();
        return alert == null ? got[0] : got[0] + ": " + alert;
    }

    /** Records the name of the callback that ran. */
    private static OnNetworkResponse recorder(String[] got) {
        return new OnNetworkResponse() {
            public void onResponseCallback(ResponseData data) {
                got[0] = "ok";
            }

            public void onAuthorizationFailedCallback() {
                got[0] = "auth";
            }

            public void onErrorCallback() {
                got[0] = "error";
            }

            public void onNullResponse() {
                got[0] = "null";
            }
        };
    }

    /**
     * A local HTTPS endpoint with the stand-in's key for the codes the stand-in does not give:
     * GET /CODE (or a path below it) answers CODE with a body that holds no fault, or with none for
     * the query "empty".
     */
    private synchronized String codes() throws Exception {
        if (codes == null) {
            char[] password = "stubserver".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(server.getTrustStore().getParentFile(), "server.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", exchange -> {
                byte[] body = "empty".equals(exchange.getRequestURI().getQuery()) ? new byte[0] : "<reply/>".getBytes();
                exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().split("/")[1]), body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            https.start();
            codes = "https://localhost:" + https.getAddress().getPort() + "/";
        }
        return codes;
    }
}
