/*
 * Robolectric UI tests that run against a StubServer. Each test starts fresh, signs in and waits
 * for the six calls of the current month before driving real screens. Screens started for a result
 * are built separately with Robolectric, and their results are handed back by hand through
 * shadowOf(...).receiveResult, so the tests control each hop between activities. The month,
 * filter, chart, details, attachment and accept-solution flows are checked against both the views
 * and the server's stored calls. The helpers at the end locate rows, pick from pickers and read
 * view text.
 */
package com.branerix.ln.callrequests;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.branerix.ln.callrequests.activities.AttachmentsActivity;
import com.branerix.ln.callrequests.activities.AttachmentsPreviewActivity;
import com.branerix.ln.callrequests.activities.ChartActivity;
import com.branerix.ln.callrequests.activities.CreateActivity;
import com.branerix.ln.callrequests.activities.FilterRequestActivity;
import com.branerix.ln.callrequests.activities.MainActivity;
import com.branerix.ln.callrequests.activities.PriorityListActivity;
import com.branerix.ln.callrequests.activities.SingleItemActivity;
import com.branerix.ln.callrequests.datamodels.Attachment;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.httphelper.IDMApiUtil;
import com.branerix.ln.callrequests.properties.AttachmentsProperties;
import com.branerix.ln.callrequests.utilities.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

import static com.branerix.ln.callrequests.TestSupport.click;
import static com.branerix.ln.callrequests.TestSupport.listCount;
import static com.branerix.ln.callrequests.TestSupport.startedFor;
import static com.branerix.ln.callrequests.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse by month, filter, chart, request details with attachments, accept a solution. */
@RunWith(RobolectricTestRunner.class)
public class CallListJobsTest {
    /**
     * Reset by setUp for every test; also used to read back server-side call state, such as the
     * created instant or the status after accepting.
     */
    private StubServer server;
    private MainActivity main;
    /**
     * The filter request most recently started by main; openFilter sets it and finishFilter
     * answers it, so finishFilter must follow the openFilter of the same screen.
     */
    private IntentForResult filterRequest;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        main = TestSupport.signIn(server);
        // Sign-in loads the list asynchronously; waiting for the six current-month calls keeps
        // every test from starting on an empty adapter.
        waitFor(() -> listCount(main) == 6);
    }

    /** Rows with id, date, subject and badge; refresh, previous, next and an empty month. */
    @Test
    public void browsesMonthsWithRowsAndMarks() throws Exception {
        // Refresh must produce a new adapter, which reload waits for.
        reload(R.id.mainActivity_imageButton_refresh);
        // The first adapter item after the refresh must be CL000106.
        assertEquals("CL000106", ((CallArray) list().getAdapter().getItem(0)).getCallID());
        YearMonth now = YearMonth.now(ZoneOffset.UTC);
        View row = row("CL000102");
        String created = server.findCall("CL000102").created;
        // The expected date is derived from the call's stored ISO creation instant, formatted as
        // MM/dd/yyyy in the JVM default zone, rather than written as a literal.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(Date.from(Instant.parse(created))), text(row, R.id.listItem_textView_date));
        assertEquals("Compressor trips", text(row, R.id.listItem_textView_subject));
        assertEquals("Assigned", text(row, R.id.listItem_textView_status));
        // getCreatedFromResId reports which drawable resource the badge background came from, so
        // this checks the assigned-status badge and not only its text.
        assertEquals(R.drawable.status_assigned, shadowOf(row.findViewById(R.id.listItem_textView_status).getBackground()).getCreatedFromResId());

        // One month back holds three calls on the server, and the header shows that month's name.
        reload(R.id.mainActivity_imageButton_previousMonth);
        assertEquals(3, listCount(main));
        assertEquals(Utils.getMonthNameFromNumber(now.minusMonths(1).getMonthValue()), text(main, R.id.mainActivity_textView_month));
        // Returning to the current month must show the same six calls again.
        reload(R.id.mainActivity_imageButton_nextMonth);
        assertEquals(6, listCount(main));
        // Next month has no calls: the month name advances, the no-requests text is visible and
        // the list is GONE rather than just empty.
        reload(R.id.mainActivity_imageButton_nextMonth);
        assertEquals(Utils.getMonthNameFromNumber(now.plusMonths(1).getMonthValue()), text(main, R.id.mainActivity_textView_month));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainActivity_textView_noRequests).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    /** Status and urgency chosen on the filter screens narrow the list; clear shows all again. */
    @Test
    public void filtersByStatusAndUrgencyThenClears() {
        // An urgency picked on a filter screen left through home is not applied by the next one,
        // whose urgency picker is backed out of.
        Activity left = openFilter();
        click(left, R.id.urgencySetupLayout);
        // This urgency is picked and shown, but the screen is then left through home without
        // applying it.
        pickUrgency(left, "High");
        shadowOf(left).clickMenuItem(android.R.id.home);
        Activity filter = openFilter();
        click(filter, R.id.urgencySetupLayout);
        // RESULT_CANCELED with no data stands for backing out of the urgency picker, which leaves
        // this screen's urgency unset.
        shadowOf(filter).receiveResult(startedFor(filter, PriorityListActivity.class).intent, Activity.RESULT_CANCELED, null);
        finishFilter(filter, R.id.filterActivity_button_apply);
        // All six calls remain, so neither the abandoned High nor the cancelled pick filtered the
        // list.
        assertEquals(6, listCount(main));

        filter = openFilter();
        click(filter, R.id.statusSetupLayout);
        // The status picker is an AlertDialog list rather than a separate activity, so it is
        // driven through ShadowDialog's latest dialog.
        ListView statuses = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int accepted = indexOf(statuses, "Accepted");
        // Position and id are both the index found by label, so the test does not depend on the
        // order of the statuses.
        statuses.performItemClick(null, accepted, accepted);
        click(filter, R.id.urgencySetupLayout);
        pickUrgency(filter, "High");
        finishFilter(filter, R.id.filterActivity_button_apply);
        // Accepted together with High leaves exactly one call, CL000106.
        assertEquals(1, listCount(main));
        assertEquals("CL000106", ((CallArray) list().getAdapter().getItem(0)).getCallID());

        filter = openFilter();
        // A reopened filter screen shows the status applied last; Clear then Apply must bring back
        // all six calls and hide the no-requests text.
        assertEquals("Accepted", text(filter, R.id.statusEditText));
        click(filter, R.id.filterActivity_button_clear);
        finishFilter(filter, R.id.filterActivity_button_apply);
        assertEquals(6, listCount(main));
        assertEquals(View.GONE, main.findViewById(R.id.mainActivity_textView_noRequests).getVisibility());
    }

    /** The chart shows one slice value per status, the total, and a legend entry per status. */
    @Test
    public void chartShowsCountsTotalAndLegend() {
        // The chart screen is built from the intent main started, so it gets the same extras main
        // passed.
        click(main, R.id.mainActivity_imageButton_chart);
        Activity chart = Robolectric.buildActivity(ChartActivity.class, startedFor(main, ChartActivity.class).intent).setup().get();
        GridView legend = chart.findViewById(R.id.chart_custom_legend);
        List<String> entries = new ArrayList<>();
        // Each legend row is built through the adapter's getView, as the GridView would build it,
        // and its trimmed status text is collected.
        for (int i = 0; i < legend.getAdapter().getCount(); i++) {
            entries.add(text(legend.getAdapter().getView(i, null, legend), R.id.chartStatusText).trim());
        }
        assertEquals(Arrays.asList("Registered", "Assigned", "In Process", "Transferred", "Solved", "Accepted"), entries);
        View pie = chart.findViewById(R.id.chartActivity_pieChart_dataChart);
        // The pie view is never attached to a shown window, so it is measured and laid out at 600
        // by 600 pixels by hand to give the drawing a real size.
        pie.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pie.layout(0, 0, 600, 600);
        List<String> drawn = new ArrayList<>();
        // This Canvas keeps only the strings passed to drawText and ignores every other drawing
        // call, so the texts can be compared in drawing order.
        pie.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // Six slice labels of 1, one call per status, followed by the centre total for six calls.
        assertEquals(Arrays.asList("1", "1", "1", "1", "1", "1", "Total 6 Requests"), drawn);
    }

    /** A request's details, with its stored document listed view-only and previewed full size. */
    @Test
    public void showsDetailsAndStoredAttachments() throws Exception {
        // Stores a document for CL000104 first, so the details screen finds one attachment.
        upload("CL000104");
        IntentForResult opened = TestSupport.openDetails(main, "CL000104");
        Activity single = Robolectric.buildActivity(SingleItemActivity.class, opened.intent).setup().get();
        assertEquals("CL000104", text(single, R.id.singleItemActivity_textView_headTitle));
        assertEquals("Solved", text(single, R.id.singleItemActivity_textView_status));
        assertEquals("Noisy pump", text(single, R.id.singleItemActivity_editText_subject));
        assertEquals("Pump in hall B is loud.", text(single, R.id.singleItemActivity_editText_message));
        assertEquals("David Lee", text(single, R.id.singleItemActivity_textView_handled));
        assertEquals("Medium", text(single, R.id.singleItemActivity_editText_urgency));
        assertEquals("SN-P100-002", text(single, R.id.singleItemActivity_editText_serialNumber));
        assertEquals("C000003", text(single, R.id.singleItemActivity_textView_soldToBp));
        // The button label carries the attachment count found for the call.
        assertEquals("Attachments (1)", text(single, R.id.singleItemActivity_button_attachments));

        click(single, R.id.singleItemActivity_button_attachments);
        Activity files = Robolectric.buildActivity(AttachmentsActivity.class, startedFor(single, AttachmentsActivity.class).intent).setup().get();
        // The attach and camera buttons are hidden, so attachments of an existing request are
        // view-only.
        assertEquals(View.GONE, files.findViewById(R.id.attachments_button_attach).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.attachments_button_camera).getVisibility());
        assertEquals("1/1", text(files, R.id.attachments_textView_fileIndex));
        ViewPager pager = files.findViewById(R.id.attachments_viewPager_files);
        // Pages are filled after the document search answers, so the test waits for the single
        // page instead of reading it at once.
        waitFor(() -> pager.getChildCount() == 1);
        assertEquals("pump.png", text(pager.getChildAt(0), R.id.fileNameText));
        // Waits for the downloaded image to land in the page before the page is clicked.
        waitFor(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.attachment_item_imageView_image)).getDrawable() != null);
        pager.getChildAt(0).performClick();
        Intent preview = startedFor(files, AttachmentsPreviewActivity.class).intent;
        // The preview intent must carry a PID extra, and the preview built from it then has to
        // load an image.
        assertNotNull(preview.getStringExtra("PID"));
        Activity full = Robolectric.buildActivity(AttachmentsPreviewActivity.class, preview).setup().get();
        waitFor(() -> ((ImageView) full.findViewById(R.id.preview_image)).getDrawable() != null);
    }

    /** Accepting the solved CL000104 accepts it on the server and marks its row accepted. */
    @Test
    public void acceptsSolutionOfSolvedCall() {
        IntentForResult opened = TestSupport.openDetails(main, "CL000104");
        Activity single = Robolectric.buildActivity(SingleItemActivity.class, opened.intent).setup().get();
        Button accept = single.findViewById(R.id.singleItemActivity_button_acceptSolution);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        waitFor(() -> "Accepted".equals(text(single, R.id.singleItemActivity_textView_status)));
        // The server stores the accepted status by its id, accept, while the screen shows its
        // description.
        assertEquals("accept", server.findCall("CL000104").status);
        // INVISIBLE rather than GONE: the button is no longer offered but keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, accept.getVisibility());
        single.onBackPressed();
        // The details result is handed to main by hand, since the details screen was built apart
        // from main; the row's status must then read Accepted.
        shadowOf(main).receiveResult(opened.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertEquals("Accepted", text(row("CL000104"), R.id.listItem_textView_status));
    }

    private ListView list() {
        return main.findViewById(R.id.mainActivity_listView_callRequestList);
    }

    /** Clicks a list button and waits until the new answer is shown (a new adapter or the no-requests text). */
    private void reload(int button) {
        // The adapter is taken before the click so a fresh adapter can be told from the old one;
        // an answer without rows may show only the no-requests text, hence the second condition.
        Object before = list().getAdapter();
        click(main, button);
        waitFor(() -> list().getAdapter() != before
                || main.findViewById(R.id.mainActivity_textView_noRequests).getVisibility() == View.VISIBLE);
    }

    private View row(String callId) {
        // TestSupport.position maps the id to an adapter position; the id assert guards against
        // building the wrong row.
        View row = list().getAdapter().getView(TestSupport.position(main, callId), null, list());
        assertEquals(callId, text(row, R.id.listItem_textView_id));
        return row;
    }

    private Activity openFilter() {
        click(main, R.id.mainActivity_imageButton_filter);
        // Remembered so that finishFilter answers this same request.
        filterRequest = startedFor(main, FilterRequestActivity.class);
        return Robolectric.buildActivity(FilterRequestActivity.class, filterRequest.intent).setup().get();
    }

    /** Picks the urgency on the picker the filter screen started and hands it back. */
    private static void pickUrgency(Activity filter, String name) {
        // The picker is the one this filter screen started after the urgency click; its result is
        // then passed back to the filter screen.
        IntentForResult pick = startedFor(filter, PriorityListActivity.class);
        Activity priorities = Robolectric.buildActivity(PriorityListActivity.class, pick.intent).setup().get();
        ListView urgencies = priorities.findViewById(R.id.company_list);
        int row = indexOf(urgencies, name);
        urgencies.performItemClick(null, row, row);
        shadowOf(filter).receiveResult(pick.intent, shadowOf(priorities).getResultCode(), shadowOf(priorities).getResultIntent());
        assertEquals(name, text(filter, R.id.urgencyEditText));
    }

    /** Presses the button and hands the filter screen's result back to the list. */
    private void finishFilter(Activity filter, int button) {
        click(filter, button);
        // The result code and intent that the pressed button set on the filter screen go back to
        // main under the remembered request.
        shadowOf(main).receiveResult(filterRequest.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    private static int indexOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Urgency rows are CallRequestPriority objects matched by description; other rows,
            // such as the status strings, are matched by toString.
            String text = item instanceof CallRequestPriority ? ((CallRequestPriority) item).getPriorityDescription() : item.toString();
            if (label.equals(text)) return i;
        }
        // Failing with the label makes a missing option plain in the test output.
        throw new AssertionError(label + " not offered");
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window's view tree, not only the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Stores a PNG for the call through the create screen's own upload, as after a submitted
     * request; the screen closes once the upload of its one listed attachment has been answered.
     */
    private void upload(String callId) throws Exception {
        // One placeholder attachment is listed so the create screen treats this upload as its only
        // attachment and closes once it is answered.
        AttachmentsProperties.getINSTANCE().getAttachmentsList().add(new Attachment());
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        // m_idmService is private, so reflection sets it to a client built from the create
        // screen's context for the signed-in server.
        Field service = CreateActivity.class.getDeclaredField("m_idmService");
        service.setAccessible(true);
        service.set(create, IDMApiUtil.getIDMService(create));
        // A small PNG encoded as base64, sent as the file content.
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        // Uploads through the screen's own code, so the request body is the one the app builds.
        create.callAttachment(callId, png, "pump.png", "image/png", 0);
        // The screen finishes only after the upload has been answered, which marks the document as
        // stored.
        waitFor(create::isFinishing);
        // Clears the singleton list so the placeholder does not reach screens opened afterwards.
        AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
    }
}
