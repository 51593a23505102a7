/*
 * Drives MainActivity and SingleItemActivity against the StubServer from TestSupport.freshStart,
 * checking how three failures reach the user: an error returned for a call, a failed managed
 * connection and a missing network. The one test runs them in order on one signed-in session.
 * Between clicks it changes server data, the stored company and the shadow network state.
 */
package com.branerix.ln.callrequests;

import android.content.Context;
import android.net.ConnectivityManager;

import com.branerix.ln.callrequests.activities.CreateManagedFailedLogActivity;
import com.branerix.ln.callrequests.activities.MainActivity;
import com.branerix.ln.callrequests.activities.SingleItemActivity;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.branerix.ln.callrequests.TestSupport.click;
import static com.branerix.ln.callrequests.TestSupport.dialogMessage;
import static com.branerix.ln.callrequests.TestSupport.startedFor;
import static com.branerix.ln.callrequests.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerErrorJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
    }

    /**
     * A SOAP fault's text is shown, "createManagedConnection failed" opens its log screen
     * and no network gives the network alert. (The HTTP status alerts are in NetworkRulesTest.)
     */
    @Test
    public void serverErrorsAreShown() {
        MainActivity main = TestSupport.signIn(server);
        // Waiting for all six rows makes sure the list has loaded before a call is opened.
        waitFor(() -> TestSupport.listCount(main) == 6);
        SingleItemActivity details = Robolectric.buildActivity(SingleItemActivity.class,
                TestSupport.openDetails(main, "CL000104").intent).setup().get();
        // The status changes on the server after the details screen has shown the call, so the
        // screen still offers acceptance and the server refuses it with the expected text.
        server.findCall("CL000104").status = "process";
        click(details, R.id.singleItemActivity_button_acceptSolution);
        String fault = "Call request CL000104 is not solved, so its solution cannot be accepted";
        waitFor(() -> fault.equals(dialogMessage()));

        // Storing company 900 makes the next refresh fail with createManagedConnection, which
        // opens CreateManagedFailedLogActivity.
        SharedValues.getInstance(main).saveCompany("900");
        click(main, R.id.mainActivity_imageButton_refresh);
        startedFor(main, CreateManagedFailedLogActivity.class);

        // With no active network, the refresh shows the network alert, read through dialogMessage
        // from the latest dialog.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(main, R.id.mainActivity_imageButton_refresh);
        assertEquals(main.getString(R.string.networkConnectionError), dialogMessage());
    }
}
