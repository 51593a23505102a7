package com.branerix.ln.callrequests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.ln.callrequests.activities.CRApplication;
import com.branerix.ln.callrequests.activities.MainActivity;
import com.branerix.ln.callrequests.activities.SplashActivity;
import com.branerix.ln.callrequests.database.CRDBOperations;
import com.branerix.ln.callrequests.multipleservers.Server;
import com.branerix.ln.callrequests.multipleservers.SettingsUtil;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
    }

    /** The launcher signs in against the stand-in and the current month's calls show. */
    @Test
    public void signInShowsCurrentMonthCalls() {
        MainActivity main = TestSupport.signIn(server);
        assertFalse(SharedValues.getInstance(main).getAccessToken().isEmpty());
        TestSupport.waitFor(() -> TestSupport.listCount(main) > 0);
        assertEquals(6, TestSupport.listCount(main));
    }

    /**
     * Sign-out from the drawer revokes the session and clears the token; another user then
     * signs in and declines analytics, which holds at that user's next start. A managed server that
     * replaces the server of this private-mode session revokes its tokens.
     */
    @Test
    public void signOutRevokesSessionAndSignInWorksAgain() throws Exception {
        MainActivity main = TestSupport.signIn(server);
        TestSupport.waitFor(() -> TestSupport.listCount(main) > 0);
        SharedValues values = SharedValues.getInstance(main);
        String oldToken = values.getAccessToken();
        String me = meUrl();
        values.setQualityPosition(2);
        assertEquals(200, userStatus(me, oldToken));
        TestSupport.click(main, R.id.nav_text_signout);
        Intent splashIntent = TestSupport.startedFor(main, SplashActivity.class).intent;
        assertTrue(main.isFinishing());
        assertTrue(splashIntent.getBooleanExtra("is_private", false));
        assertEquals(401, userStatus(me, oldToken));
        assertEquals("", values.getAccessToken());
        assertEquals(0, values.getQualityPosition());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        TestSupport.submitSignInDialog("ben.okafor", "Welcome-2");
        TestSupport.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = values.getAccessToken();
        assertEquals(200, userStatus(me, token));
        assertTrue(AuthenticationManager.getInstance(splash).isPrivateModeAuthentication(splash));

        MainActivity second = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.answerConsent(second, TestSupport.startedFor(second, CUIAnalyticsActivity.class), false);
        TestSupport.waitFor(() -> TestSupport.listCount(second) == 2);
        assertEquals("0200", values.getCompany());
        // The application keeps one queue of started activities: drop the earlier starts.
        shadowOf(second.getApplication()).clearNextStartedActivities();
        MainActivity nextStart = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.listCount(nextStart) == 2);
        for (Intent started; (started = shadowOf(nextStart).getNextStartedActivity()) != null; ) {
            assertNotEquals(CUIAnalyticsActivity.class.getName(), started.getComponent().getClassName());
        }
        assertFalse(values.isAnalyticsSet());

        applyManagedServer(nextStart, false);
        assertEquals("MANAGED", values.getServerId());
        assertEquals("", values.getAccessToken());
        TestSupport.waitFor(() -> userStatus(me, token) == 401);
    }

    /** A request answered 401 after the token expired is repeated with a refreshed token. */
    @Test
    public void expiredTokenIsRefreshedAndRequestRepeated() {
        MainActivity main = TestSupport.signIn(server);
        TestSupport.waitFor(() -> TestSupport.listCount(main) == 6);
        String oldToken = SharedValues.getInstance(main).getAccessToken();
        server.expireAccessTokens();
        TestSupport.click(main, R.id.mainActivity_imageButton_previousMonth);
        TestSupport.waitFor(() -> TestSupport.listCount(main) == 3);
        assertNotEquals(oldToken, SharedValues.getInstance(main).getAccessToken());
        assertFalse(main.isFinishing());
    }

    /**
     * The managed configuration, applied on start, sets the server (no picker offered), and
     * forced analytics skips the consent screen; a restrictions change is applied by the receiver.
     */
    @Test
    public void managedConfigurationAppliedOnStartAndOnChange() throws Exception {
        Bundle restrictions = new Bundle();
        restrictions.putString("serverPayload", server.serverPayload());
        restrictions.putBoolean("forceAnalytics", true);
        restrictions.putBoolean("allowCustomServerList", false);
        RestrictionsManager manager = (RestrictionsManager) TestSupport.context().getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(manager).setApplicationRestrictions(restrictions);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.branerix.ln.callrequests.lifecycle-process");
        forgetEarlierTests();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        SharedValues values = SharedValues.getInstance(splash);
        assertTrue(values.isMDMServer());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_button_addServer).getVisibility());
        TestSupport.submitSignInDialog(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.waitFor(splash::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Without forced analytics the list would wait for the consent screen's answer.
        TestSupport.waitFor(() -> TestSupport.listCount(main) == 6);

        restrictions.putBoolean("allowCustomServerList", true);
        shadowOf(manager).setApplicationRestrictions(restrictions);
        main.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        TestSupport.idle();
        assertTrue(values.isAllowCustomServerList());
        assertTrue(CRDBOperations.getInstance(main).isServerPresent(SettingsUtil.getServerFromPreferences(main)));
    }

    /**
     * Where custom servers are allowed, a managed server is saved beside the server the
     * user added, which stays the stored one with the user's session.
     */
    @Test
    public void managedServerKeepsUserAddedServerWhereCustomServersAllowed() throws Exception {
        MainActivity main = TestSupport.signIn(server);
        SharedValues values = SharedValues.getInstance(main);
        String tenant = values.getServerId();
        String token = values.getAccessToken();
        Server managed = applyManagedServer(main, true);
        TestSupport.waitFor(() -> CRDBOperations.getInstance(main).isServerPresent(managed));
        assertEquals(tenant, values.getServerId());
        assertFalse(values.isMDMServer());
        assertEquals(token, values.getAccessToken());
    }

    /**
     * "Add server" takes a payload file: a malformed one gives a toast and stores nothing, a
     * good one is stored and signed in to; a wrong password is refused and Sign in tries again.
     */
    @Test
    public void addServerFromPayloadFileAndRetrySignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> splash.findViewById(R.id.splash_button_addServer).getVisibility() == View.VISIBLE);
        SharedValues values = SharedValues.getInstance(splash);
        pickPayload(splash, "{\"ti\": \"broken\"");
        assertEquals(splash.getString(R.string.splashInvalidPayload), ShadowToast.getTextOfLatestToast());
        assertFalse(values.isSharedPreferencesSaved());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_button_signIn).getVisibility());

        pickPayload(splash, server.serverPayload());
        assertTrue(values.isSharedPreferencesSaved());
        TestSupport.waitFor(() -> CRDBOperations.getInstance(splash).isServerPresent(SettingsUtil.getServerFromPreferences(splash)));
        TestSupport.submitSignInDialog(TestSupport.USER, "wrong");
        TextView message = splash.findViewById(R.id.splash_textView_message);
        TestSupport.waitFor(() -> message.getText().toString().contains("Wrong user name or password"));
        assertFalse(splash.isFinishing());

        TestSupport.click(splash, R.id.splash_button_signIn);
        TestSupport.submitSignInDialog(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the picker from "Add server" and hands back a file holding the payload. */
    private static void pickPayload(SplashActivity splash, String payload) {
        TestSupport.click(splash, R.id.splash_button_addServer);
        ShadowActivity.IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://payloads/" + Integer.toHexString(payload.hashCode()));
        shadowOf(splash.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8)));
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.idle();
    }

    /**
     * Hands the app a managed configuration with a server of another tenant, brings the app to the
     * front, and returns that managed server.
     */
    private Server applyManagedServer(Activity activity, boolean allowCustomServers) throws Exception {
        String payload = new JSONObject(server.serverPayload()).put("ti", "MANAGED").toString();
        Bundle restrictions = new Bundle();
        restrictions.putString("serverPayload", payload);
        restrictions.putBoolean("allowCustomServerList", allowCustomServers);
        shadowOf((RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        ((CRApplication) activity.getApplication()).onAppForegrounded();
        Server managed = SettingsUtil.parseJSONServerData(payload);
        managed.mdmServer = true;
        return managed;
    }

    /** The user-details endpoint of the stored server. */
    private static String meUrl() {
        SharedValues values = SharedValues.getInstance(TestSupport.context());
        return values.getBaseURLIONGateWay() + "/" + values.getTenantId() + "/ifsservice/usermgt/v2/users/me";
    }

    /** The HTTP status of the user-details endpoint for this access token. */
    private static int userStatus(String url, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * ProcessLifecycleOwner is one per JVM: it counts the activities earlier tests started but never
     * stopped, and earlier tests' applications still observe it. Zeroing the counters and dropping
     * those observers makes this test's first start the process start of this application.
     */
    private static void forgetEarlierTests() throws Exception {
        Object owner = ProcessLifecycleOwner.get();
        String[] names = {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"};
        Object[] fresh = {0, 0, true, true};
        for (int i = 0; i < names.length; i++) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            field.set(owner, fresh[i]);
        }
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field observers = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        observers.setAccessible(true);
        List<LifecycleObserver> stale = new ArrayList<>();
        for (Object entry : (Iterable<?>) observers.get(registry)) {
            Object observer = ((Map.Entry<?, ?>) entry).getKey();
            if (observer != TestSupport.context()) stale.add((LifecycleObserver) observer);
        }
        for (LifecycleObserver observer : stale) registry.removeObserver(observer);
    }
}
