/*
 * Checks, under Robolectric, the XML bodies XMLParser builds for new requests and searches, and
 * the Utils helpers behind creating a request: escaping, company padding, file types, sizes, month
 * names and list selection. The body tests parse each built body back with the same parser through
 * values. Their assertions therefore compare the text a server would read, not the raw markup. One
 * test adds an attachment to the list AttachmentsProperties.getINSTANCE() holds, so the size check
 * counts it.
 */
package com.branerix.ln.callrequests;

import com.branerix.ln.callrequests.datamodels.Attachment;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.Company;
import com.branerix.ln.callrequests.datamodels.ItemSerialNumber;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.properties.AttachmentsProperties;
import com.branerix.ln.callrequests.utilities.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The request bodies and the Utils rules that creating a request rests on. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
    private XMLParser parser;

    @Before
    public void setUp() throws Exception {
        // freshStart runs first so each test begins from the state it prepares; the StubServer it
        // returns is not needed in this class.
        TestSupport.freshStart();
        parser = XMLParser.getInstance(TestSupport.context());
    }

    /** User text is escaped exactly once; empty fields and the "-1" priority are left out. */
    @Test
    public void newRequestBodyCarriesTextAsTyped() {
        // Markup in the typed fields must read back unchanged after parsing, which holds only if
        // each field is escaped exactly once. Unescaped, "a&b<c" would not parse, and escaped
        // twice it would read back as "a&amp;b&lt;c". The empty and null fields must produce no
        // element at all.
        String body = parser.getNewRequestBody("a&b<c", "x > y & \"z\"", "-1", "PUMP-100", "", "C&1", "p<q", null);
        assertEquals(Arrays.asList("a&b<c"), values(body, "ProblemDescription"));
        assertEquals(Arrays.asList("x > y & \"z\""), values(body, "Comment"));
        assertEquals(Arrays.asList("PUMP-100"), values(body, "Item"));
        assertEquals(Arrays.asList("C&1"), values(body, "SoldToBP"));
        assertEquals(Arrays.asList("p<q"), values(body, "ExpectedProblem"));
        assertTrue(values(body, "Priority").isEmpty());
        assertTrue(values(body, "SerialNumber").isEmpty());
        assertTrue(values(body, "ExpectedSolution").isEmpty());
        // A real priority such as "2" is written, so only "-1" means no priority.
        assertEquals(Arrays.asList("2"), values(parser.getNewRequestBody("s", "m", "2", "", "", "", "", ""), "Priority"));
    }

    /** Search bodies stay well-formed with markup in the text and keep their filters. */
    @Test
    public void searchBodiesAreWellFormedAndFiltered() {
        // For "item" the first instanceValue is a fixed "yes" and the text follows wrapped in %
        // signs; for "Serial" the wrapped text comes first, followed by two fixed status values.
        assertEquals(Arrays.asList("yes", "%A&B<C>%"), values(parser.getItemSearchBody("item", "A&B<C>"), "instanceValue"));
        assertEquals(Arrays.asList("%A&B<C>%", "actv", "wkcn"), values(parser.getItemSearchBody("Serial", "A&B<C>"), "instanceValue"));
        // A search type other than these gives an empty string instead of a body.
        assertEquals("", parser.getItemSearchBody("order", "A"));
        // The partner text appears twice, each time wrapped in % signs, after two fixed values.
        assertEquals(Arrays.asList("customer", "both", "%A&B%", "%A&B%"), values(parser.getBusinessPartners("A&B"), "instanceValue"));
        assertEquals(Arrays.asList("A&B<C>"), values(parser.getDiagnosticTree("A&B<C>"), "Item"));
    }

    /** A user-details reply that is not XML, such as JSON, gives no error text instead of failing. */
    @Test
    public void unreadableUserErrorGivesNoText() {
        // Input that is not XML must come back as an empty string rather than raise an exception.
        assertEquals("", parser.getErrorMessageForMigleCall("{\"error\":\"no user\"}"));
    }

    /** Special characters, company padding, file types and the size limit. */
    @Test
    public void textCompanyFileAndSizeRules() {
        assertEquals("a&lt;b&amp;c&gt;d", Utils.ignoreSpecialCharacters("a<b&c>d"));
        // Escaping is not idempotent: the ampersand of an already escaped "&amp;" is escaped
        // again, which is why bodies must escape user text only once.
        assertEquals("&amp;amp;", Utils.ignoreSpecialCharacters("&amp;"));
        assertEquals("plain", Utils.ignoreSpecialCharacters("plain"));

        // Input is trimmed and left-padded with zeros to four digits, so " 100 " becomes "0100".
        // Four digits stay as they are, and "050", which already starts with a zero, is expected
        // back unchanged.
        assertEquals("0001", Utils.getCompany("1"));
        assertEquals("0012", Utils.getCompany("12"));
        assertEquals("0100", Utils.getCompany(" 100 "));
        assertEquals("1000", Utils.getCompany("1000"));
        assertEquals("050", Utils.getCompany("050"));

        // getFileType takes either a MIME type or a file name. Known types pass through, a .jpeg
        // name maps to image/jpeg and a .docx name to text/plain. An unlisted type such as
        // application/zip gives "".
        assertEquals("image/png", Utils.getFileType("image/png"));
        assertEquals("image/jpeg", Utils.getFileType("Attachment_1.jpeg"));
        assertEquals("application/pdf", Utils.getFileType("application/pdf"));
        assertEquals("text/plain", Utils.getFileType("report.docx"));
        assertEquals("", Utils.getFileType("application/zip"));
        // For each of the four video types, the extension from getVideoFileExtension must map back
        // to the same type.
        for (String type : new String[]{"video/mp4", "video/webm", "video/mkv", "video/3gp"}) {
            assertEquals(type, Utils.getFileType("clip" + Utils.getVideoFileExtension(type)));
        }

        // The expectations fit whole megabytes rounded down: one byte short of 1048576 gives 0,
        // and 5000000 / 1048576 is about 4.77, giving 4.
        assertEquals(0, Utils.getFileSize(1024 * 1024 - 1));
        assertEquals(4, Utils.getFileSize(5000000));
        Attachment attached = new Attachment();
        attached.setFileSize(30);
        // With 30 already in the list, adding 20 stays within the limit and 21 exceeds it, which
        // puts the limit at a total of 50 in the units setFileSize uses.
        AttachmentsProperties.getINSTANCE().getAttachmentsList().add(attached);
        assertFalse(Utils.isLimitExceeded(20));
        assertTrue(Utils.isLimitExceeded(21));
    }

    /** Month names for 1 to 12 whatever today's day, 0 for the current month. */
    @Test
    public void monthNames() {
        // The expected names come from DateFormatSymbols for the default locale, indexed from 0,
        // so month n is names[n - 1].
        String[] names = DateFormatSymbols.getInstance().getMonths();
        for (int month = 1; month <= 12; month++) {
            assertEquals(capital(names[month - 1]), Utils.getMonthNameFromNumber(month));
        }
        // 0 stands for the current month; Calendar.MONTH is already 0-based, so it indexes names
        // directly.
        assertEquals(capital(names[Calendar.getInstance().get(Calendar.MONTH)]), Utils.getMonthNameFromNumber(0));
    }

    /** The selection helpers check only the matching entry and give its position, or -1. */
    @Test
    public void selectionHelpers() {
        ArrayList<CallRequestPriority> priorities = new ArrayList<>(Arrays.asList(
                new CallRequestPriority(1, "Critical"), new CallRequestPriority(2, "High")));
        // Critical starts checked so the test can see that selecting another priority unchecks it.
        priorities.get(0).isChecked = true;
        assertEquals(1, Utils.getSelectedPriority(priorities, 2));
        assertFalse(priorities.get(0).isChecked);
        assertTrue(priorities.get(1).isChecked);
        // An id of -1 matches nothing: the call returns -1 and still clears the earlier check.
        assertEquals(-1, Utils.getSelectedPriority(priorities, -1));
        assertFalse(priorities.get(1).isChecked);

        ArrayList<ItemSerialNumber> serials = new ArrayList<>(Arrays.asList(
                new ItemSerialNumber("SN-1"), new ItemSerialNumber("SN-2")));
        assertEquals(1, Utils.getSelectedSerialNumber(serials, "SN-2"));
        assertTrue(serials.get(1).isChecked);
        // Serial numbers match case-sensitively, and null matches nothing instead of throwing.
        assertEquals(-1, Utils.getSelectedSerialNumber(serials, "sn-1"));
        assertEquals(-1, Utils.getSelectedSerialNumber(serials, null));

        ArrayList<Company> companies = new ArrayList<>();
        for (String number : new String[]{"100", "200"}) {
            Company company = new Company();
            company.companyNumber = number;
            companies.add(company);
        }
        // Companies in the list hold unpadded numbers, yet only the padded "0200" finds "200". A
        // bare "200" finds nothing and clears the earlier check.
        assertEquals(1, Utils.getSelectedCompany(companies, "0200"));
        assertTrue(companies.get(1).isChecked);
        assertEquals(-1, Utils.getSelectedCompany(companies, "200"));
        assertFalse(companies.get(1).isChecked);
    }

    /** The text of every element with that name; the body must parse. */
    private List<String> values(String xml, String tag) {
        Document doc = parser.getDocumentElement(xml);
        // The body itself is the assertion message, so a body that fails to parse is printed in
        // the failure.
        assertNotNull(xml, doc);
        NodeList nodes = doc.getElementsByTagName(tag);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Text is trimmed so whitespace around element content does not affect the comparison.
            values.add(nodes.item(i).getTextContent().trim());
        }
        return values;
    }

    private static String capital(String name) {
        // Upper-cases only the first character, to match the capitalised names
        // getMonthNameFromNumber is expected to return.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
}
