/*
 * Drives the call-request app end to end under Robolectric against a fresh stub back end, checking
 * both what the screens show and what the server stored. Each step builds an activity from the
 * intent the previous screen started, acts on it, and hands its result back to the caller with
 * receiveResult, as a user returning would. The helpers share one pattern: look up a view by id,
 * click or set it, then let queued work run with TestSupport.idle or waitFor before the next
 * assertion. createRequest and diagnostics start from a signed-in list screen, while attachFiles
 * builds a create screen on its own and watches the attachments list held by
 * AttachmentsProperties.
 */
package com.branerix.ln.callrequests;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.branerix.ln.callrequests.activities.AttachmentsActivity;
import com.branerix.ln.callrequests.activities.CreateActivity;
import com.branerix.ln.callrequests.activities.DTInputActivity;
import com.branerix.ln.callrequests.activities.ItemSearchActivity;
import com.branerix.ln.callrequests.activities.MainActivity;
import com.branerix.ln.callrequests.activities.PriorityListActivity;
import com.branerix.ln.callrequests.activities.SerialNumbersActivity;
import com.branerix.ln.callrequests.activities.SingleItemActivity;
import com.branerix.ln.callrequests.datamodels.Attachment;
import com.branerix.ln.callrequests.datamodels.Item;
import com.branerix.ln.callrequests.datamodels.OrderItem;
import com.branerix.ln.callrequests.httphelper.IDMApiUtil;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.properties.AttachmentsProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import stubserver.SeedData;
import stubserver.StubServer;

import static com.branerix.ln.callrequests.TestSupport.click;
import static com.branerix.ln.callrequests.TestSupport.startedFor;
import static com.branerix.ln.callrequests.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a request, attach files to it, and reach it through diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class CreateJobsTest {
    /**
     * Authority handed to FileProvider.getUriForFile in pickDocument; it has to match a provider
     * the app declares, or getUriForFile throws IllegalArgumentException.
     */
    private static final String PROVIDER = "com.branerix.LN.CallRequests.provider";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so both createRequest and diagnostics can expect their new call
        // to get the same number, CL000203.
        server = TestSupport.freshStart();
    }

    /**
     * A request with urgency, searched item and serial, sold-to partner and a picked PDF
     * reaches the back end, and its details list the PDF.
     */
    @Test
    public void createRequest() throws Exception {
        MainActivity main = TestSupport.signIn(server);
        // The signed-in list starts with 6 rows; createRequest and diagnostics later wait for 7 as
        // proof that one call was added.
        waitFor(() -> TestSupport.listCount(main) == 6);
        SharedValues.getInstance(main).setShowChecked(true);
        click(main, R.id.mainActivity_button_newRequest);
        // Kept so the create screen's result can be handed back to main at the end of the test.
        IntentForResult open = startedFor(main, CreateActivity.class);
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, open.intent).setup().get();
        setText(create, R.id.createActivity_editText_soldToBP, "C000002");

        // Submitting before a subject is typed is refused with a toast.
        click(create, R.id.createActivity_create);
        assertEquals(create.getString(R.string.subjectMessageMandatory), ShadowToast.getTextOfLatestToast());

        click(create, R.id.createActivity_urgency);
        // Row 1 of the urgency list shows as "High" and reaches the server as priority 2, as the
        // joined field string below shows.
        pick(create, PriorityListActivity.class, 1);
        assertEquals("High", text(create, R.id.createActivity_urgency));

        // Serial search offers only serials in use: not the inactive SN-P100-003.
        setText(create, R.id.createActivity_serial_number_edittext, "p100");
        click(create, R.id.createActivity_imageButton_search_serial);
        // Only checks that the search screen was started; it is not built, because the offered
        // items are read from ApplicationProperties directly.
        startedFor(create, ItemSearchActivity.class);
        List<OrderItem> found = ApplicationProperties.getInstance(create).getItemsList();
        assertEquals(1, found.size());
        assertEquals("[SN-P100-001, SN-P100-002]", found.get(0).getSerialNumberArrayList().toString());

        // "-10" matches PUMP-100 and VALVE-10; only the serialized item is offered.
        setText(create, R.id.createActivity_editText_itemCode, "-10");
        click(create, R.id.createActivity_imageButton_search_item);
        // One item is offered for "-10", and the serial list that follows offers 3 rows, of which
        // row 1 is SN-P100-002.
        assertEquals(1, pick(create, ItemSearchActivity.class, 0));
        assertEquals(3, pick(create, SerialNumbersActivity.class, 1));
        assertEquals("PUMP-100", text(create, R.id.createActivity_editText_itemCode));
        assertEquals("SN-P100-002", text(create, R.id.createActivity_serial_number_edittext));

        // The & and < check that the subject survives unchanged both on the server and in the list
        // row.
        setText(create, R.id.createActivity_editText_subject, "a&b<c");
        setText(create, R.id.createActivity_editText_message, "Oil under the pump");

        // A PDF is added as a page under its own name, without a picture.
        TestSupport.mountPictures();
        // Maps the extension to a MIME type so the attachments screen can resolve the picked
        // file's type from its name.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        click(create, R.id.createActivity_button_attachment);
        IntentForResult attach = startedFor(create, AttachmentsActivity.class);
        AttachmentsActivity screen = Robolectric.buildActivity(AttachmentsActivity.class, attach.intent).setup().get();
        // Kept to compare byte for byte with the document the server ends up storing.
        byte[] pdf = "%PDF-1.4 pump manual".getBytes("UTF-8");
        pickDocument(screen, "manual.pdf", new ByteArrayInputStream(pdf));
        // The pick is handled asynchronously; "1/1" shows the screen has one page.
        waitFor(() -> "1/1".equals(text(screen, R.id.attachments_textView_fileIndex)));
        assertAttachmentPage(screen, "manual.pdf");
        // Back sets the screen's result, which is then handed to the create screen as if it had
        // returned.
        screen.onBackPressed();
        shadowOf(create).receiveResult(attach.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        click(create, R.id.createActivity_create);
        assertEquals(create.getString(R.string.confirmCreateRequest), TestSupport.dialogMessage());
        // The positive button confirms and starts the submission.
        press(DialogInterface.BUTTON_POSITIVE);
        // The token expires once the request is stored: the upload is refreshed and sent again,
        // and only its second answer counts.
        long end = System.currentTimeMillis() + 10000;
        while (server.findCall("CL000203") == null && System.currentTimeMillis() < end) Thread.sleep(20);
        // Expired only once the call exists, so the token goes stale after the call is stored and
        // before the attachment is sent.
        server.expireAccessTokens();
        // The create screen finishes only when the whole submission is done.
        waitFor(create::isFinishing);
        // The latest toast is still the one from the first, refused submission, so the retried
        // upload showed no new message.
        assertEquals(create.getString(R.string.subjectMessageMandatory), ShadowToast.getTextOfLatestToast());

        SeedData.Call call = server.findCall("CL000203"); // the number after the highest seeded one
        // Joining every field into one string lets a single failure show all of them; 2 is the
        // "High" pick.
        assertEquals("a&b<c|Oil under the pump|2|PUMP-100|SN-P100-002|C000002", call.problem + "|" + call.comment
                + "|" + call.priority + "|" + call.item + "|" + call.serial + "|" + call.soldToBP);
        // Read after the refresh, so it is the token the app now holds.
        String token = SharedValues.getInstance(create).getAccessToken();
        // Asks the document service directly for the generic documents whose first id is the new
        // call number.
        List<Item> docs = IDMApiUtil.getIDMService(create).getDocs("Bearer " + token,
                "text/plain", "application/json", "/MDS_GenericDocument[@MDS_id1 = \"CL000203\"]").execute().body().getItems().getItem();
        // A single document despite two uploads, so the first answer left nothing stored.
        assertEquals(1, docs.size());
        assertEquals("manual.pdf", docs.get(0).getFilename());
        // Downloads the first resource of that document with the same bearer token.
        HttpURLConnection stored = (HttpURLConnection) new URL(docs.get(0).getResrs().getRes().get(0).getUrl()).openConnection();
        stored.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = stored.getInputStream()) {
            assertArrayEquals(pdf, in.readAllBytes());
        }

        // Back on the list, the new request shows its subject as typed, and its details the PDF.
        shadowOf(main).receiveResult(open.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitFor(() -> TestSupport.listCount(main) == 7);
        assertNotNull(TestSupport.findByText(main.findViewById(R.id.mainActivity_listView_callRequestList), "a&b<c"));
        Activity single = details(main, "CL000203");
        // The button label counts attachments, here "(1)".
        assertEquals(create.getString(R.string.attachments) + " (1)", text(single, R.id.singleItemActivity_button_attachments));
        click(single, R.id.singleItemActivity_button_attachments);
        // The details screen opens its own attachments screen, which lists the PDF just as the
        // create screen did.
        Activity files = Robolectric.buildActivity(AttachmentsActivity.class, startedFor(single, AttachmentsActivity.class).intent).setup().get();
        assertAttachmentPage(files, "manual.pdf");
    }

    /** Attach mode picks a file and a camera image, pages, deletes, refuses an oversized file, picks a video. */
    @Test
    public void attachFiles() throws Exception {
        // Built directly and without signing in; only the local attachment handling is exercised.
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        click(create, R.id.createActivity_button_attachment);
        IntentForResult open = startedFor(create, AttachmentsActivity.class);
        AttachmentsActivity screen = Robolectric.buildActivity(AttachmentsActivity.class, open.intent).setup().get();
        // The live list behind the attachments screen, read once; later size checks see the files
        // the screen adds and removes.
        List<Attachment> files = AttachmentsProperties.getINSTANCE().getAttachmentsList();
        // Kept to write the camera's image into the same folder.
        File pictures = TestSupport.mountPictures();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");

        pickDocument(screen, "pick.png", new ByteArrayInputStream(png()));
        waitFor(() -> files.size() == 1);
        assertEquals("image/png", files.get(0).getFileType());
        // Holds no bytes but reports 60 << 20 = 62,914,560 available, so only the reported size
        // can trip the size check.
        pickDocument(screen, "huge.png", new ByteArrayInputStream(new byte[0]) {
            @Override
            public synchronized int available() {
                return 60 << 20;
            }
        });
        waitFor(() -> screen.getString(R.string.checkFileSize).equals(ShadowToast.getTextOfLatestToast()));
        // The oversized file was refused, leaving just the first PNG.
        assertEquals(1, files.size());

        // Granted up front so the camera button goes on without a permission prompt.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(screen, R.id.attachments_button_camera);
        // The camera button first opens a dialog; its negative button is the one that leads to the
        // image capture intent here.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the output file; the test plays the camera's part by writing a PNG under
        // that name in the pictures folder.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(pictures, output.getLastPathSegment()).toPath(), png());
        // Null data, since a capture with EXTRA_OUTPUT delivers its image through the file rather
        // than the result intent.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, files.size());
        // The new image is added as the last page, 2 of 2.
        assertEquals("2/2", text(screen, R.id.attachments_textView_fileIndex));

        // Next from the last page, where adding the image left the pager, wraps to the first.
        click(screen, R.id.attachments_imageButton_next);
        assertEquals("1/2", text(screen, R.id.attachments_textView_fileIndex));
        // Deletes the page on show, page 1, which holds the PNG picked first.
        click(screen, R.id.attachmentsActivity_fabButton_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.idle();
        assertEquals(1, files.size());
        // The camera image is the one that remains.
        assertTrue(files.get(0).getImagePath().endsWith(output.getLastPathSegment()));

        // A video from the storage documents provider, whose id is a path on the volume, is saved
        // under its own file name.
        Uri video = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMovies%2Fclip");
        // Only getType answers anything, video/mp4; the Uri has no extension, yet the saved name
        // below ends in .mp4.
        ShadowContentResolver.registerProviderInternal(video.getAuthority(), new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return "video/mp4"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        click(screen, R.id.attachments_button_attach);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Registered after the picker started but before its result arrives, so the screen can
        // read the clip's four bytes.
        shadowOf(screen.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[]{0, 0, 0, 24}));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(video));
        // Back to two files: the camera image and the clip.
        waitFor(() -> files.size() == 2);
        assertEquals("CallRequests_clip.mp4", files.get(1).getFileName());

        screen.onBackPressed();
        shadowOf(create).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The create screen's button now counts both attachments.
        assertEquals(create.getString(R.string.attachments) + " (2)", text(create, R.id.createActivity_button_attachment));
    }

    /** An item's diagnostic tree, answered through a follow-up, ends in a prefilled new request. */
    @Test
    public void diagnostics() {
        MainActivity main = TestSupport.signIn(server);
        click(main, R.id.mainActivity_imageButton_tree);
        DTInputActivity dt = Robolectric.buildActivity(DTInputActivity.class, startedFor(main, DTInputActivity.class).intent).setup().get();
        // A tree without questions has nothing to show.
        setText(dt, R.id.dtInputActivity_editText_itemCode, "GEN-500");
        // GEN-500 has a tree without questions, so starting it only shows a toast.
        click(dt, R.id.dtInputActivity_startButton);
        waitFor(() -> dt.getString(R.string.noDataAvailable).equals(ShadowToast.getTextOfLatestToast()));

        setText(dt, R.id.dtInputActivity_editText_itemCode, "pump");
        click(dt, R.id.dtInputActivity_imageButton_search_item);
        // Row 0 of the search for "pump" fills in PUMP-100.
        pick(dt, ItemSearchActivity.class, 0);
        assertEquals("PUMP-100", text(dt, R.id.dtInputActivity_editText_itemCode));

        click(dt, R.id.dtInputActivity_startButton);
        // Each answer button's text holds the answer and its note on two lines, so the label
        // passed includes the newline.
        answer(dt, "Does the pump start?", "Yes\nThe pump starts.");
        answer(dt, "Does the pump make an unusual noise?", "No\nQuiet but weak.");
        // After the two answers the tree ends in a problem and a solution.
        assertEquals("Low flow rate", text(dt, R.id.problem));
        assertEquals("Clean the intake filter", text(dt, R.id.solution));

        click(dt, R.id.expectation_button_newRequest);
        // Choosing a new request closes the diagnostics screen.
        assertTrue(dt.isFinishing());
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, startedFor(dt, CreateActivity.class).intent).setup().get();
        // The problem, solution and item from the tree arrive already filled in.
        assertEquals("Low flow rate", text(create, R.id.newRequest_editText_expectedProblem));
        assertEquals("Clean the intake filter", text(create, R.id.newRequest_editText_expectedSolution));
        assertEquals("PUMP-100", text(create, R.id.createActivity_editText_itemCode));

        // Submitted without urgency, it is listed and its details show the back end's default one.
        setText(create, R.id.createActivity_editText_subject, "Weak pump");
        setText(create, R.id.createActivity_editText_message, "Low flow");
        // No dialog is pressed here; waiting for the screen to finish is enough to see the
        // submission through.
        click(create, R.id.createActivity_create);
        waitFor(create::isFinishing);
        // The create screen's result is never handed back to main, so the list is reloaded by
        // hand.
        click(main, R.id.mainActivity_imageButton_refresh);
        waitFor(() -> TestSupport.listCount(main) == 7);
        // CL000203 again, since each test starts on a fresh server; "Low" is the urgency the back
        // end filled in.
        assertEquals("Low", text(details(main, "CL000203"), R.id.singleItemActivity_editText_urgency));
    }

    /** Opens the details screen of the call from the list. */
    private static Activity details(MainActivity main, String callId) {
        // Builds the details screen from the intent the list started when the row was opened.
        return Robolectric.buildActivity(SingleItemActivity.class, TestSupport.openDetails(main, callId).intent).setup().get();
    }

    /** The attachments screen shows this file's name on its page, without a picture. */
    private static void assertAttachmentPage(Activity screen, String name) {
        ViewPager pager = screen.findViewById(R.id.attachments_viewPager_files);
        // One child means only this file's page has been built.
        waitFor(() -> pager.getChildCount() == 1);
        assertEquals(name, ((TextView) pager.getChildAt(0).findViewById(R.id.fileNameText)).getText().toString());
        // No picture is shown for a file of this kind.
        assertNull(((ImageView) pager.getChildAt(0).findViewById(R.id.attachment_item_imageView_image)).getDrawable());
    }

    /** Waits for the question, then presses the answer button with that label. */
    private static void answer(DTInputActivity dt, String question, String label) {
        // The question view is checked for null first, since text() would fail before the question
        // is shown.
        waitFor(() -> dt.findViewById(R.id.question_text) != null && question.equals(text(dt, R.id.question_text)));
        TestSupport.findByText(dt.findViewById(R.id.question_answers), label).performClick();
        // Lets the next question or the result load before the caller goes on.
        TestSupport.idle();
    }

    /**
     * Opens the list screen the caller started, taps a row and hands its result back; returns the
     * number of rows it offered.
     */
    private static int pick(Activity caller, Class<? extends Activity> screen, int row) {
        // Reads the intent the caller started and fails if it did not start this screen.
        IntentForResult request = startedFor(caller, screen);
        Activity list = Robolectric.buildActivity(screen, request.intent).setup().get();
        // Any screen other than the item search is expected to use company_list, as the urgency
        // and serial screens do here.
        ListView rows = list.findViewById(screen == ItemSearchActivity.class ? R.id.itemSearchActivity_listView_itemsList : R.id.company_list);
        // Position and id are both the row; no row view is passed.
        rows.performItemClick(null, row, row);
        // The caller receives the list's own result code and data, as on a real return.
        shadowOf(caller).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TestSupport.idle();
        // Counted after the pick, as the number of rows the screen offered.
        return rows.getCount();
    }

    /** Presses attach and answers the document picker with a content URI whose content is given. */
    private static void pickDocument(AttachmentsActivity screen, String name, ByteArrayInputStream content) {
        click(screen, R.id.attachments_button_attach);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Fails if the attach button started anything but the document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // A content Uri for a file in the public pictures folder under the given name; its content
        // comes from registerInputStream, not from a file on disk.
        Uri uri = FileProvider.getUriForFile(screen, PROVIDER, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name));
        shadowOf(screen.getContentResolver()).registerInputStream(uri, content);
        // RESULT_OK with the Uri as data, as the picker returns a chosen document.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Presses a button of the newest dialog. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the button's handler run before the caller asserts.
        TestSupport.idle();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 blank bitmap; PNG is lossless, so the quality 100 has no effect.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String text(Activity activity, int id) {
        // Works for EditText and Button too, since both extend TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
