package com.branerix.ln.callrequests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.ln.callrequests.activities.MainActivity;
import com.branerix.ln.callrequests.activities.SingleItemActivity;
import com.branerix.ln.callrequests.activities.SplashActivity;
import com.branerix.ln.callrequests.database.CRDBOperations;
import com.branerix.ln.callrequests.database.CRSqliteDatabase;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Answers;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Questions;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.multipleservers.SettingsUtil;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.properties.AttachmentsProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: starts the back-end stand-in once per JVM, clears the app's singletons
 * between tests, signs in through the app's own SplashActivity and waits for background work.
 */
public final class TestSupport {
    public static final String USER = "anna.meyer";
    public static final String PASSWORD = "Welcome-1";

    private TestSupport() {
    }

    /** The running stand-in, with its seed data reloaded, and the app's singletons cleared. */
    public static StubServer freshStart() throws Exception {
        // The device log that the logcat stand-in (stubs/bin) dumps, new for each test.
        ShadowLog.stream = new PrintStream(new FileOutputStream(System.getenv("ROBOLECTRIC_LOG_FILE")), true);
        StubServer server = StubServer.startForTests();
        server.reset();
        clearStatic(SharedValues.class, "INSTANCE");
        clearStatic(ApplicationProperties.class, "applicationProperties");
        clearStatic(XMLParser.class, "xmlParser");
        clearStatic(Questions.class, "INSTANCE");
        clearStatic(Answers.class, "INSTANCE");
        clearStatic(CRDBOperations.class, "instance");
        clearStatic(CRSqliteDatabase.class, "ncSqliteDatabase");
        clearStatic(AnalyticsService.class, "instance");
        AttachmentsProperties.getINSTANCE().setAttachmentsList(new ArrayList<>());
        AttachmentsProperties.getINSTANCE().setListforViewOnly(new ArrayList<>());
        AttachmentsProperties.getINSTANCE().setAttach(false);
        return server;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the stand-in as the server, as an opened payload file would. */
    public static void storeServer(StubServer server) {
        SettingsUtil.setServerDataInPreferences(context(), SettingsUtil.parseJSONServerData(server.serverPayload()));
    }

    /**
     * Signs in as the user through SplashActivity and the sign-in dialog, and returns the
     * MainActivity it opens, created and resumed.
     */
    public static MainActivity signIn(StubServer server) {
        storeServer(server);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        submitSignInDialog(USER, PASSWORD);
        waitFor(() -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        answerConsent(main, startedFor(main, CUIAnalyticsActivity.class), true);
        waitFor(() -> listCount(main) >= 0);
        return main;
    }

    /**
     * Opens the analytics consent screen MainActivity asked for, unticks "Share usage data" unless
     * sharing, presses Continue and returns its result.
     */
    public static void answerConsent(MainActivity main, ShadowActivity.IntentForResult request, boolean share) {
        Activity consent = Robolectric.buildActivity(CUIAnalyticsActivity.class, request.intent).setup().get();
        if (!share) findByText(consent.getWindow().getDecorView(), "Share usage data").performClick();
        findByText(consent.getWindow().getDecorView(), "Continue").performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
    }

    /** Waits until the activity has started the target class and returns that start, skipping others. */
    public static ShadowActivity.IntentForResult startedFor(Activity activity, Class<?> target) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(target.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The number of rows in the call list, or -1 before the list is built or loaded. */
    public static int listCount(MainActivity main) {
        ListView list = main.findViewById(R.id.mainActivity_listView_callRequestList);
        return list == null || list.getAdapter() == null ? -1 : list.getCount();
    }

    /** The row of the call list that shows the call. */
    public static int position(MainActivity main, String callId) {
        ListView list = main.findViewById(R.id.mainActivity_listView_callRequestList);
        for (int i = 0; i < list.getCount(); i++) {
            if (callId.equals(((CallArray) list.getItemAtPosition(i)).getCallID())) return i;
        }
        throw new AssertionError(callId + " not listed");
    }

    /** Shows the call's row and taps it; the details screen starts once its documents are fetched. */
    public static ShadowActivity.IntentForResult openDetails(MainActivity main, String callId) {
        ListView list = main.findViewById(R.id.mainActivity_listView_callRequestList);
        int position = position(main, callId);
        list.getAdapter().getView(position, null, list);
        list.performItemClick(null, position, position);
        return startedFor(main, SingleItemActivity.class);
    }

    /** The first view under root that shows the text. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Fills the sign-in stand-in's dialog and presses OK. */
    public static void submitSignInDialog(String user, String password) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(user);
        ((EditText) fields.getChildAt(1)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until no background request has been answered for a while. */
    public static void waitForIdle() {
        for (int quiet = 0; quiet < 10; ) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Robolectric's storage starts unmounted, with Pictures outside the external storage root that
     * FileProvider maps; FileProvider caches its roots across tests. Returns Pictures, mounted.
     */
    public static File mountPictures() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return pictures;
    }

    /** The message of the newest dialog that is showing, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }
}
