/*
 * Robolectric tests of the call list's filtering and month stepping on a signed-in MainActivity,
 * and of XMLParser turning SOAP and JSON answers into models and stored settings. The list tests
 * feed filter results and month clicks straight to MainActivity and read the adapter back. The
 * parser tests build envelopes with ENVELOPE and show, then check what getCallArray and the other
 * parse methods return and what they leave in ApplicationProperties and SharedValues. Order
 * matters: definitions loaded by one parse are what later parses and Utils lookups see.
 */
package com.branerix.ln.callrequests;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.ln.callrequests.activities.FilterRequestActivity;
import com.branerix.ln.callrequests.activities.MainActivity;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.CallRequestStatus;
import com.branerix.ln.callrequests.datamodels.Company;
import com.branerix.ln.callrequests.datamodels.SoldToBP;
import com.branerix.ln.callrequests.datamodels.UserData;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.branerix.ln.callrequests.TestSupport.click;
import static com.branerix.ln.callrequests.TestSupport.context;
import static com.branerix.ln.callrequests.TestSupport.listCount;
import static com.branerix.ln.callrequests.TestSupport.startedFor;
import static com.branerix.ln.callrequests.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeFragment's filter and month wrap, and XMLParser's reading of the stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class CallListRulesTest {
    /**
     * SOAP envelope with one %s for the Body content; every parser test wraps its answer in it
     * through String.format.
     */
    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>%s</S:Body></S:Envelope>";
    private StubServer server;
    private ApplicationProperties properties;
    private XMLParser parser;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        // Both are singletons obtained from the test context, so state written by one parse stays
        // visible to the assertions and to later parses in the same test.
        properties = ApplicationProperties.getInstance(context());
        parser = XMLParser.getInstance(context());
    }

    /** Status only, urgency only, a combination nothing matches, and no filter. */
    @Test
    public void filterCombinations() {
        MainActivity main = signedIn();
        // Worked cases: status solved with priority -1 leaves CL000104; no status with priority 3
        // leaves CL000104 and CL000101, in adapter order; accept with 3 matches nothing.
        assertEquals(Arrays.asList("CL000104"), filter(main, "solved", -1));
        assertEquals(Arrays.asList("CL000104", "CL000101"), filter(main, "", 3));
        assertEquals(Arrays.asList(), filter(main, "accept", 3));
        // An empty result shows the no-requests text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainActivity_textView_noRequests).getVisibility());
        // An empty status and -1 act as no filter, giving back all six calls with the list
        // visible.
        assertEquals(6, filter(main, "", -1).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainActivity_listView_callRequestList).getVisibility());
    }

    /** Next from December asks for January of the next year; previous from January for December before. */
    @Test
    public void monthWrapsAcrossYears() {
        MainActivity main = signedIn();
        // Month and year are set after sign-in and before the click, so the step starts from
        // December 2023.
        properties.setMonth(12);
        properties.setYear(2023);
        reload(main, R.id.mainActivity_imageButton_nextMonth);
        // Month 12 plus one wraps to 1 and the year rises to 2024; the stored description and the
        // header label follow the new month.
        assertEquals(1, properties.getMonth());
        assertEquals(2024, properties.getYear());
        assertEquals("January 2024", properties.getMonthDescription());
        assertEquals(Utils.getMonthNameFromNumber(1), ((TextView) main.findViewById(R.id.mainActivity_textView_month)).getText().toString());
        // Going back from January wraps to December and lowers the year again.
        reload(main, R.id.mainActivity_imageButton_previousMonth);
        assertEquals(12, properties.getMonth());
        assertEquals(2023, properties.getYear());
        assertEquals("December 2023", properties.getMonthDescription());
    }

    /** A Show answer: header, status and priority definitions, calls; a company change drops the marks. */
    @Test
    public void parsesCallsStatusesAndPriorities() throws Exception {
        // With the initial-data flag set, the status and priority definitions in this answer are
        // stored.
        properties.setInitialDataSet(true);
        List<CallArray> calls = parser.getCallArray(show("100", "<CallStatus><ID>regist</ID><Description>Registered</Description></CallStatus>"
                + "<CallStatus><ID>solved</ID><Description>Solved</Description></CallStatus>"
                + "<CallPriority><PriorityNumber>2</PriorityNumber><PriorityDescription>High</PriorityDescription></CallPriority>"
                + "<Call><CallID>CL1</CallID><Status>solved</Status><Priority>2</Priority><CreationDate>2024-03-05T12:00:00Z</CreationDate>"
                + "<SoldToBP>C000003</SoldToBP><Item>PUMP-100</Item><SerialNumber>SN-1</SerialNumber><ProblemDescription>Noisy &amp; hot</ProblemDescription>"
                + "<Comment>Loud</Comment><SupportEngineer>David Lee</SupportEngineer><SolutionText>Fixed</SolutionText></Call>"
                + "<Call><CallID>CL2</CallID><Status>regist</Status></Call>"));
        assertEquals(2, calls.size());
        CallArray call = calls.get(0);
        assertEquals("CL1", call.getCallID());
        assertEquals("solved", call.getStatus());
        assertEquals("2", call.getPriority());
        // The ISO CreationDate 2024-03-05T12:00:00Z comes back as 03/05/2024.
        assertEquals("03/05/2024", call.getCreationDate());
        // The XML entity &amp; is decoded back to a plain ampersand.
        assertEquals("Noisy & hot", call.getProblemDescription());
        assertEquals(Arrays.asList("C000003", "PUMP-100", "SN-1", "Loud", "David Lee", "Fixed"), Arrays.asList(call.getSoldToBP(),
                call.getItem(), call.getSerialNumber(), call.getComment(), call.getSupportEngineer(), call.getSolutionText()));
        // Company 100 from the header is stored as 0100, and 200 below becomes 0200, so in these
        // cases company numbers are zero-padded to four digits.
        assertEquals("0100", SharedValues.getInstance(context()).getCompany());
        // Month, year, user name and employee name are copied from the answer header into
        // ApplicationProperties.
        assertEquals(3, properties.getMonth());
        assertEquals(2024, properties.getYear());
        assertEquals("anna.meyer", properties.getUserName());
        assertEquals("Anna Meyer", properties.getEmpName());
        assertEquals(2, properties.getStatuses().size());
        // Utils.getStatus resolves the stored definition for solved to its badge drawable, whose
        // resource name is status_sloved.
        assertEquals(R.drawable.status_sloved, Utils.getStatus("solved", context()).getStatusColor());
        // The single priority definition, number 2, is first in the stored list.
        assertEquals("High", properties.getPriorities().get(0).getPriorityDescription());

        // Later months keep the definitions; the same company keeps the marks, another drops them.
        SharedValues.getInstance(context()).saveSelectedHighPriorities(new JSONArray().put(new JSONObject().put("id", 2).put("desc", "High").put("prioEnum", "HIGH")));
        // With the flag cleared and the same company, the accept definition in the answer is not
        // added: two statuses stay, and the saved High mark survives.
        properties.setInitialDataSet(false);
        parser.getCallArray(show("100", "<CallStatus><ID>accept</ID><Description>Accepted</Description></CallStatus>"));
        assertEquals(2, properties.getStatuses().size());
        assertEquals(1, Utils.getSelectedHighPriorities(context()).size());
        // A different company, 200, replaces the stored company, empties the saved marks and
        // leaves no status definitions.
        parser.getCallArray(show("200", ""));
        assertEquals("0200", SharedValues.getInstance(context()).getCompany());
        assertTrue(Utils.getSelectedHighPriorities(context()).isEmpty());
        assertTrue(properties.getStatuses().isEmpty());

        // An accept answer gives the accepted status; an answer without DataArea lists no calls.
        properties.setInitialDataSet(true);
        parser.getCallArray(show("200", "<CallStatus><ID>accept</ID><Description>Accepted</Description></CallStatus>"));
        // getAcceptSolution reads the call's status id, accept, and maps it to the Accepted
        // definition just stored.
        CallRequestStatus accepted = parser.getAcceptSolution(String.format(ENVELOPE,
                "<AcceptResponse><DataArea><CallRequest_WT><Call><CallID>CL1</CallID><Status>accept</Status></Call></CallRequest_WT></DataArea></AcceptResponse>"));
        assertEquals("Accepted", accepted.getStatusDescription());
        // A Call outside any DataArea is not read, so the list is empty.
        assertTrue(parser.getCallArray(String.format(ENVELOPE, "<Call><CallID>CL1</CallID></Call>")).isEmpty());
    }

    /** Company and partner lists as the List service answers them. */
    @Test
    public void parsesCompaniesAndPartners() {
        // Each Company element becomes one model with number, description and type, and its
        // IsSitesActive text is read as a boolean.
        ArrayList<Company> companies = parser.getCompaniesList(String.format(ENVELOPE, "<ListResponse><DataArea>"
                + "<Company><CompanyNumber>100</CompanyNumber><CompanyDescription>Main</CompanyDescription><CompanyType>logistic</CompanyType><IsSitesActive>true</IsSitesActive></Company>"
                + "<Company><CompanyNumber>200</CompanyNumber><CompanyDescription>North</CompanyDescription><CompanyType>both</CompanyType><IsSitesActive>false</IsSitesActive></Company>"
                + "</DataArea></ListResponse>"));
        assertEquals(2, companies.size());
        assertEquals(Arrays.asList("100", "Main", "logistic"), Arrays.asList(companies.get(0).companyNumber, companies.get(0).companyDesc, companies.get(0).companyType));
        assertTrue(companies.get(0).isSitesActive);
        assertFalse(companies.get(1).isSitesActive);
        // Partners are read from BusinessPartner_v3 elements, as a code and a name.
        ArrayList<SoldToBP> partners = parser.getSoldToBPList(String.format(ENVELOPE, "<ListResponse><DataArea>"
                + "<BusinessPartner_v3><businessPartnerCode>C000002</businessPartnerCode><name>Contoso Ltd</name></BusinessPartner_v3>"
                + "</DataArea></ListResponse>"));
        assertEquals("C000002", partners.get(0).businessPartnerCode);
        assertEquals("Contoso Ltd", partners.get(0).soldToBPname);
        // Without DataArea there are no companies; text that is not XML yields an empty partner
        // list rather than an exception.
        assertTrue(parser.getCompaniesList(String.format(ENVELOPE, "<Company><CompanyNumber>100</CompanyNumber></Company>")).isEmpty());
        assertTrue(parser.getSoldToBPList("not xml").isEmpty());
    }

    /** User details in the single-tenant and the multi-tenant shapes, and the fault text of an error answer. */
    @Test
    public void parsesUserDataAndFaults() throws Exception {
        // The multi-tenant flag chooses which JSON shape getUserData reads.
        properties.setCloudSuiteMTEnv(false);
        // Single-tenant shape: entries of UserDetailList, with UserName and UserGUID as user name
        // and id.
        UserData user = parser.getUserData("{\"UserDetailList\":[{\"UserName\":\"anna.meyer\",\"UserGUID\":\"6f1c\"}]}");
        assertEquals("anna.meyer", user.userName);
        assertEquals("6f1c", user.id);
        properties.setCloudSuiteMTEnv(true);
        // Multi-tenant shape: entries of response.userlist, with id and ifsPersonId.
        user = parser.getUserData("{\"response\":{\"userlist\":[{\"id\":\"6f1c\",\"ifsPersonId\":\"P1001\"}]}}");
        assertEquals("6f1c", user.id);
        assertEquals("P1001", user.ifsPersonId);
        // An empty list and an empty string both give null rather than a user.
        assertNull(parser.getUserData("{\"UserDetailList\":[]}"));
        assertNull(parser.getUserData(""));

        // getErrorMessage is private, so it is reached through reflection.
        Method errorMessage = XMLParser.class.getDeclaredMethod("getErrorMessage", String.class);
        errorMessage.setAccessible(true);
        // The faultstring of a SOAP Fault is returned with its surrounding spaces trimmed.
        assertEquals("createManagedConnection failed", errorMessage.invoke(parser, String.format(ENVELOPE,
                "<S:Fault><faultcode>S:Server</faultcode><faultstring> createManagedConnection failed </faultstring></S:Fault>")));
        // A SOAP answer without a Fault, and a JSON body, both give an empty string.
        assertEquals("", errorMessage.invoke(parser, String.format(ENVELOPE, "<ShowResponse/>")));
        assertEquals("", errorMessage.invoke(parser, "{\"error\":\"Unauthorized\"}"));
    }

    private MainActivity signedIn() {
        MainActivity main = TestSupport.signIn(server);
        // Waits for the six current-month calls so each filter case starts from the full list.
        waitFor(() -> listCount(main) == 6);
        return main;
    }

    /** Hands the list a filter result as the filter screen returns it; the ids then listed. */
    private static List<String> filter(MainActivity main, String status, int priority) {
        // Clicking filter makes main start the filter screen; its request is then answered
        // directly with RESULT_OK and the two extras, without running the filter screen.
        click(main, R.id.mainActivity_imageButton_filter);
        Intent request = startedFor(main, FilterRequestActivity.class).intent;
        shadowOf(main).receiveResult(request, android.app.Activity.RESULT_OK,
                new Intent().putExtra("selectedStatus", status).putExtra("selectedPriority", priority));
        ListView list = main.findViewById(R.id.mainActivity_listView_callRequestList);
        List<String> ids = new ArrayList<>();
        // The ids are read from the CallArray items in adapter order.
        for (int i = 0; i < list.getCount(); i++) ids.add(((CallArray) list.getAdapter().getItem(i)).getCallID());
        return ids;
    }

    /** Clicks a month button and waits for the (empty) month's answer. */
    private static void reload(MainActivity main, int button) {
        click(main, button);
        // Both target months have no calls, so the no-requests text signals that the answer
        // arrived.
        waitFor(() -> main.findViewById(R.id.mainActivity_textView_noRequests).getVisibility() == View.VISIBLE);
    }

    private static String show(String company, String body) {
        // Every show answer has the same header, month 3 of 2024 with fixed user and employee
        // names; only the company number and the elements after the header vary.
        return String.format(ENVELOPE, "<ShowResponse><DataArea><CallRequest_WT><UserName>anna.meyer</UserName><Company>" + company
                + "</Company><CompanyDescription>Main</CompanyDescription><Month>3</Month><Year>2024</Year>"
                + "<MonthDescription>March 2024</MonthDescription><EmployeeName>Anna Meyer</EmployeeName>" + body
                + "</CallRequest_WT></DataArea></ShowResponse>");
    }
}
