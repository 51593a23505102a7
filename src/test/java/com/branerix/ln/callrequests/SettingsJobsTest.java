/*
 * Drives SettingsActivity, its pickers and AboutActivity under Robolectric. It checks that
 * settings are stored in SharedValues and take effect in MainActivity and CreateActivity, and that
 * the debug log is written encrypted and offered by email. Activities are built by hand from the
 * intents their parent started, found through startedFor. pick and returnResult hand results back
 * with receiveResult, so each screen returns to its caller as in the app. The child must finish
 * before its result is read.
 */
package com.branerix.ln.callrequests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.callrequests.activities.AboutActivity;
import com.branerix.ln.callrequests.activities.CompanyListActivity;
import com.branerix.ln.callrequests.activities.CreateActivity;
import com.branerix.ln.callrequests.activities.MainActivity;
import com.branerix.ln.callrequests.activities.SettingsActivity;
import com.branerix.ln.callrequests.activities.SoldToBPListActivity;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.Company;
import com.branerix.ln.callrequests.datamodels.SoldToBP;
import com.branerix.ln.callrequests.multipleservers.SettingsUtil;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import stubserver.StubServer;

import static com.branerix.ln.callrequests.TestSupport.click;
import static com.branerix.ln.callrequests.TestSupport.context;
import static com.branerix.ln.callrequests.TestSupport.findByText;
import static com.branerix.ln.callrequests.TestSupport.startedFor;
import static com.branerix.ln.callrequests.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
    }

    /**
     * Priorities, quality, confirmation, debug and the default partner are kept and used
     * (list marks, new request), and another company refetches the list for it.
     */
    @Test
    public void settingsApplyToListAndNewRequest() {
        MainActivity main = TestSupport.signIn(server);
        // All six current-month calls must be listed before settings change, so later marks and
        // counts compare against a loaded list.
        waitFor(() -> TestSupport.listCount(main) == 6);
        ShadowActivity.IntentForResult request = openSettings(main);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        // Critical becomes a high priority and Medium a medium one, and the list draws its marks
        // from these choices.
        choosePriority(settings, R.id.settings_highPriorities, "Critical");
        choosePriority(settings, R.id.settings_mediumPriorities, "Medium");
        assertEquals("Critical", ((TextView) settings.findViewById(R.id.settings_highPriorities_value)).getText().toString());
        click(settings, R.id.settings_quality_high);
        click(settings, R.id.settings_confirm);
        click(settings, R.id.settings_debug);
        SharedValues values = SharedValues.getInstance(settings);
        // The high quality choice is stored as position 2.
        assertEquals(2, values.getQualityPosition());
        assertTrue(values.isShowChecked());
        assertTrue(values.isDebugEnabled());
        click(settings, R.id.settings_soldToBP);
        // Picking C000002 returns it to the settings, which show the code and name joined by a
        // dash with two spaces on each side.
        pick(settings, SoldToBPListActivity.class, R.id.soldToBP_list, item -> ((SoldToBP) item).businessPartnerCode.equals("C000002"));
        assertEquals("C000002  -  Contoso Ltd", ((TextView) settings.findViewById(R.id.settings_soldToBP_value)).getText().toString());
        // MainActivity applies the settings only once the result is delivered. After that,
        // CL000103 gets the high mark, CL000101 the medium one and CL000102 none.
        returnResult(main, request, settings);
        assertEquals(R.drawable.high_priority, markOf(main, "CL000103"));
        assertEquals(R.drawable.medium_priority, markOf(main, "CL000101"));
        assertEquals(0, markOf(main, "CL000102"));

        click(main, R.id.mainActivity_button_newRequest);
        Activity create = Robolectric.buildActivity(CreateActivity.class, startedFor(main, CreateActivity.class).intent).setup().get();
        // The new request is prefilled with only the default partner's code.
        assertEquals("C000002", ((TextView) create.findViewById(R.id.createActivity_editText_soldToBP)).getText().toString());

        request = openSettings(main);
        settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        click(settings, R.id.settings_company);
        pick(settings, CompanyListActivity.class, R.id.company_list, item -> ((Company) item).companyNumber.equals("200"));
        returnResult(main, request, settings);
        // Choosing company 200 makes MainActivity fetch again: that company has two calls, led by
        // CL000202. The company is stored padded to four digits.
        waitFor(() -> TestSupport.listCount(main) == 2);
        assertEquals("CL000202", ((CallArray) listOf(main).getItemAtPosition(0)).getCallID());
        assertEquals("0200", values.getCompany());
    }

    /**
     * With debug on, the snackbar's action writes the log and offers it by email; an empty
     * reply (server down) offers to send the log too.
     */
    @Test
    public void debugLogIsOfferedByEmail() throws Exception {
        int closedPort;
        // Binding port 0 gets a free loopback port. Closing the socket at once leaves nothing
        // listening there, so requests to it fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Only the port in the payload's URLs changes, so the server stays configured but
        // unreachable.
        SettingsUtil.setServerDataInPreferences(context(), SettingsUtil.parseJSONServerData(
                server.serverPayload().replace(":" + server.getPort() + "/", ":" + closedPort + "/")));
        SharedValues.getInstance(context()).setDebugEnabled(true);
        TestSupport.mountPictures();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        // The stop-debug snackbar can appear after start, so the test waits for its text before
        // tapping it.
        waitFor(() -> findByText(root, settings.getString(R.string.stopDebug)) != null);
        findByText(root, settings.getString(R.string.stopDebug)).performClick();
        assertLogMailed(settings);
        // The tap mails the log and also switches debug off.
        assertFalse(SharedValues.getInstance(context()).isDebugEnabled());

        click(settings, R.id.settings_company);
        // With nothing listening, the company picker's request gets an empty reply and the app
        // shows the server-not-found dialog.
        waitFor(() -> settings.getString(R.string.serverNotFound).equals(TestSupport.dialogMessage()));
        // Write permission is granted before the button is pressed, because the log is written to
        // the shared Documents folder.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.sendLog), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets the queued work run before the chooser is read.
        TestSupport.idle();
        assertLogMailed(settings);
    }

    /** About from the drawer shows the version and the libraries of dependencies.txt. */
    @Test
    public void aboutShowsVersionAndLibraries() {
        MainActivity main = TestSupport.signIn(server);
        click(main, R.id.nav_text_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, startedFor(main, AboutActivity.class).intent).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        ListView list = about.findViewById(R.id.about_dependencies_list);
        // dependencies.txt gives 11 rows; the first row's text is read from android.R.id.text1.
        assertEquals(11, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("androidx.appcompat:appcompat 1.2.0", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    private static ShadowActivity.IntentForResult openSettings(MainActivity main) {
        click(main, R.id.nav_text_settings);
        return startedFor(main, SettingsActivity.class);
    }

    /** Opens the priority dialog, checks the named priority and presses OK. */
    private static void choosePriority(Activity settings, int row, String name) {
        click(settings, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared as strings, and each match is clicked to check it; the positive
            // button then saves the choice.
            if (name.equals(String.valueOf(list.getItemAtPosition(i)))) list.performItemClick(null, i, i);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Opens the picker the settings started, taps the matching row and hands its result back. */
    private static void pick(Activity settings, Class<? extends Activity> picker, int listId, java.util.function.Predicate<Object> match) {
        ShadowActivity.IntentForResult request = startedFor(settings, picker);
        Activity activity = Robolectric.buildActivity(picker, request.intent).setup().get();
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (match.test(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        // The picker must finish on the tap, or no result would be ready to hand back.
        assertTrue(activity.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    private static void returnResult(MainActivity main, ShadowActivity.IntentForResult request, Activity settings) {
        // Finishing first settles the result code and intent that receiveResult then delivers to
        // MainActivity.
        settings.finish();
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        TestSupport.idle();
    }

    private static ListView listOf(MainActivity main) {
        return main.findViewById(R.id.mainActivity_listView_callRequestList);
    }

    /** The priority mark drawn on the row of the call, 0 for none. */
    private static int markOf(MainActivity main, String callId) {
        ListView list = listOf(main);
        ImageView mark = list.getAdapter().getView(TestSupport.position(main, callId), null, list).findViewById(R.id.listItem_imageView_image);
        // getCreatedFromResId gives the drawable's resource id, which compares directly with the
        // R.drawable constants.
        return mark.getDrawable() == null ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    /** The chooser offers logcat.txt by email, written encrypted from the device log as EncryptionUtils lays it out. */
    private static void assertLogMailed(Activity activity) throws Exception {
        // The mail intent is wrapped in a chooser and carries the log as its stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file:// Uri may not leave the app: the log is shared through its FileProvider.
        assertEquals("content", log.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The last Uri segment names the file in the public Documents folder, where the log was
        // written.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), log.getLastPathSegment());
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Raw log text must not show through, so the rest of the check works on the encrypted
        // layout.
        assertFalse(written.contains("Created"));
        ByteBuffer data = ByteBuffer.wrap(Base64.getDecoder().decode(written));
        // The decoded data starts with a one-byte length and that many bytes, skipped here. Next
        // come a one-byte length and the cipher name, then an int length with its bytes, also
        // skipped. The rest is the encrypted log.
        data.position(1 + data.get());
        byte[] cipher = new byte[data.get()];
        data.get(cipher);
        assertEquals("RSA/ECB/OAEPwithSHA-512andMGF1Padding", new String(cipher, StandardCharsets.US_ASCII));
        // getInt reads at the current position without moving it, hence the added 4 for the length
        // field itself.
        data.position(data.position() + 4 + data.getInt(data.position()));
        // GCM adds a 16-byte tag to the text: the device log's lines are in it.
        assertTrue(data.remaining() > 16 + 100);
        // The report flag records that a log has been produced.
        assertTrue(ApplicationProperties.getInstance(activity).isReportGenerated());
    }
}
