/*
 * Builds SOAP request envelopes as strings for the call request, business partner, serialized
 * item, diagnostic tree and company services, and parses their XML responses, plus one JSON user
 * response, into data models. Every XML parse goes through getDocumentElement to get a DOM
 * Document; getValue then reads the first text child of the first descendant with a given tag.
 * getCallArray also writes header values into the ApplicationProperties and SharedValues
 * singletons, and it clears cached selections when the company changes. Most request builders read
 * the company from SharedValues, so that value must be saved before a body is built. One shared
 * instance serves all callers, and the node-list fields are overwritten by each parse.
 */
package com.branerix.ln.callrequests.httphelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.CallRequestStatus;
import com.branerix.ln.callrequests.datamodels.Company;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Answer;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Answers;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Question;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Questions;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.RelatedAnswer;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.RelatedAnswers;
import com.branerix.ln.callrequests.datamodels.ShowModelCall;
import com.branerix.ln.callrequests.datamodels.SoldToBP;
import com.branerix.ln.callrequests.datamodels.UserData;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressWarnings("ALL")
public class XMLParser {

    /**
     * Set by getCallArray or getAcceptSolution and read only within the same call; because they
     * live on the shared instance, each later parse replaces them.
     */
    private NodeList callNodes;
    private NodeList usernameNodes;
    private NodeList headerNodes;
    private NodeList priorityNodes;
    private NodeList statusNodes;
    /**
     * Created lazily by the first getInstance call and then reused for the rest of the process.
     */
    private static XMLParser xmlParser = null;
    /**
     * getShowModels hands out this list object itself, so callers see and can change the same list
     * rather than a copy.
     */
    ArrayList<ShowModelCall> showModels = new ArrayList<>();
    /**
     * Holds the CallRequest_WT element being read in getCallArray's header loop; after the loop it
     * still points at the last header.
     */
    private Element currentElement;

    public ArrayList<ShowModelCall> getShowModels() {
        return showModels;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private XMLParser(Context mContext) {
        this.context = mContext;
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored because the existing instance is returned.
     */
    public static XMLParser getInstance(Context context) {
        if (xmlParser == null) {
            xmlParser = new XMLParser(context);
        }
        return xmlParser;
    }

    /**
     * Used to look up the ApplicationProperties and SharedValues singletons and passed to
     * Utils.getStatus.
     */
    private Context context;

    // constants
    final static String KEY_CallRequest_WT = "CallRequest_WT";
    /**
     * Header tags read from each CallRequest_WT element in getCallArray; KEY_CallRequest_WT is the
     * container searched for them.
     */
    final static String KEY_USER = "UserName";

    final static String KEY_MONTH = "Month";
    final static String KEY_YEAR = "Year";
    final static String KEY_EMPLOYEE_ID = "EmployeeID";
    final static String KEY_EMPLOYEE_NAME = "EmployeeName";
    final static String KEY_EMPLOYEE_PICTURE = "EmployeePicture";
    final static String KEY_COMPANY = "CompanyDescription";
    final static String KEY_MONTH_DESCRIPTION = "MonthDescription";
    final static String KEY_COMPANY_CODE = "Company";


    /**
     * Tags read below each Call element, or below the CallStatus and CallPriority elements, of a
     * CallRequest_WT response.
     */
    final static String KEY_CALL = "Call";
    final static String KEY_CALL_ID = "CallID";
    final static String KEY_STATUS = "CallStatus";
    final static String KEY_SOLDTOBP = "SoldToBP";
    final static String KEY_ITEM = "Item";
    final static String KEY_PRIORITY = "CallPriority";
    final static String KEY_SERIAL_NUMBER = "SerialNumber";
    final static String KEY_PROBLEM_DESCRIPTION = "ProblemDescription";
    final static String KEY_COMMENT = "Comment";
    final static String KEY_SUPPORT_ENGINEER = "SupportEngineer";
    final static String KEY_SOLUTION_TEXT = "SolutionText";
    final static String KEY_CREATION_DATE = "CreationDate";
    /**
     * Looked up inside each CallStatus element: the ID picks the status colour, and Description is
     * shown as the label.
     */
    final static String KEY_STATUS_ID = "ID";
    final static String KEY_STATUS_DESCRIPTION = "Description";
    final static String KEY_PRIORITY_DESCRIPTION = "PriorityDescription";
    final static String KEY_PRIORITY_NUMBER = "PriorityNumber";
    /**
     * Inside a Call the status and priority tags are Status and Priority, while the lists of all
     * values use CallStatus and CallPriority, so the two sets of constants are not
     * interchangeable.
     */
    final static String CALL_STATUS = "Status";
    final static String CALL_PRIORITY = "Priority";


    /**
     * Parses a CallRequest_WT Show response in three passes over one document: header values go
     * into the singletons, the priority and status lists are rebuilt when the initial-data flag is
     * set, and a CallArray is built for each Call element. The xml must parse into a document,
     * because the result of getDocumentElement is used without a null check.
     */
    public ArrayList<CallArray> getCallArray(String xml) {
        Document doc = getDocumentElement(xml);
        // Every CallRequest_WT element is treated as a header, so if there are several, each later
        // one overwrites the values set by the one before.
        NodeList container = doc.getElementsByTagName(KEY_CallRequest_WT);
        NodeList areaList = doc.getElementsByTagName("DataArea");
        boolean isAreaListAvailable = false;
        // Call elements are read only when a DataArea element is present; the header and list
        // passes run either way.
        if (areaList != null && areaList.getLength() > 0) {
            isAreaListAvailable = true;
        }
        // looping through all nodes
        for (int i = 0; i < container.getLength(); i++) {
            currentElement = (Element) container.item(i);
            // getValue gives null when the tag is absent, and TextUtils.isEmpty treats null as
            // empty, so a missing header tag leaves the stored value unchanged.
            if (!TextUtils.isEmpty(getValue(currentElement, KEY_USER)))
                ApplicationProperties.getInstance(context).setLoggedInUserName(getValue(currentElement, KEY_USER));
            if (!TextUtils.isEmpty(getValue(currentElement, KEY_COMPANY_CODE))) {
                ApplicationProperties.getInstance(context).setCompany(getValue(currentElement, KEY_COMPANY_CODE));
                // Compares the stored company with Utils.getCompany of the new code; on a mismatch
                // the saved high and medium priority selections, the status and priority lists,
                // the sold-to BP and the picture are reset. This check must run before saveCompany
                // below, or it would compare the new value with itself.
                if (!SharedValues.getInstance(context).getCompany().equals(Utils.getCompany(getValue(currentElement, KEY_COMPANY_CODE)))) {
                    SharedValues.getInstance(context).saveSelectedHighPriorities(new JSONArray());
                    SharedValues.getInstance(context).saveSelectedMediumPriorities(new JSONArray());
                    ApplicationProperties.getInstance(context).getStatuses().clear();
                    ApplicationProperties.getInstance(context).getPriorities().clear();
                    SharedValues.getInstance(context).setSoldToBP(null);
                    SharedValues.getInstance(context).setSoldToBPDesc(null);
                    ApplicationProperties.getInstance(context).setEmpPicture(null);
                }
                SharedValues.getInstance(context).saveCompany(getValue(currentElement, KEY_COMPANY_CODE));
            }
            if (!TextUtils.isEmpty(getValue(currentElement, KEY_COMPANY)))
                ApplicationProperties.getInstance(context).setCompanyDescription(getValue(currentElement, KEY_COMPANY));
            if (!TextUtils.isEmpty(getValue(currentElement, KEY_MONTH_DESCRIPTION)))
                ApplicationProperties.getInstance(context).setMonthDescription(getValue(currentElement, KEY_MONTH_DESCRIPTION));
            // Integer.parseInt throws NumberFormatException when Month or Year holds non-numeric
            // text; nothing in this method catches it.
            if (!TextUtils.isEmpty(getValue(currentElement, KEY_MONTH)))
                ApplicationProperties.getInstance(context).setMonth(Integer.parseInt(getValue(currentElement, KEY_MONTH)));
            Utils.trackLogThread("Month :"+ApplicationProperties.getInstance(context).getMonth());
            if (!TextUtils.isEmpty(getValue(currentElement, KEY_YEAR)))
                ApplicationProperties.getInstance(context).setYear(Integer.parseInt(getValue(currentElement, KEY_YEAR)));
            Utils.trackLogThread("Year :"+ApplicationProperties.getInstance(context).getYear());
            // A null check stands in for isEmpty here: an absent tag, or an element with no text
            // child, keeps the employee value already stored.
            if (getValue(currentElement, KEY_EMPLOYEE_ID) != null)
                ApplicationProperties.getInstance(context).setEmpId(getValue(currentElement, KEY_EMPLOYEE_ID));
            if (getValue(currentElement, KEY_EMPLOYEE_NAME) != null)
                ApplicationProperties.getInstance(context).setEmpName(getValue(currentElement, KEY_EMPLOYEE_NAME));
            if (getValue(currentElement, KEY_EMPLOYEE_PICTURE) != null)
                ApplicationProperties.getInstance(context).setEmpPicture(getValue(currentElement, KEY_EMPLOYEE_PICTURE));
        }
        // Priorities and statuses are rebuilt only when isInitialDataSet is true;
        // getCallRequestBody sends Year and Month only when it is false.
        if(ApplicationProperties.getInstance(context).isInitialDataSet()) {
            // getElementsByTagName searches the whole document, so every CallPriority element
            // counts, wherever it sits.
            priorityNodes = doc.getElementsByTagName(KEY_PRIORITY);
            if (priorityNodes != null) {
                ArrayList<CallRequestPriority> priFilterListAll = new ArrayList<CallRequestPriority>();
                for (int i = 0; i < priorityNodes.getLength(); i++) {
                    Element priorityElement = (Element) priorityNodes.item(i);
                    CallRequestPriority filterModelAll = new CallRequestPriority();
                    filterModelAll.setPriorityDescription(getValue(priorityElement, KEY_PRIORITY_DESCRIPTION));
                    // parseInt needs a PriorityNumber in every CallPriority element; when the tag
                    // is missing, getValue gives null and parseInt throws.
                    filterModelAll.setPriorityNumber(Integer.parseInt(getValue(priorityElement, KEY_PRIORITY_NUMBER)));
                    priFilterListAll.add(filterModelAll);
                }
                // The cached list is replaced only when at least one priority was read, so a
                // response with none keeps the earlier list.
                if (priFilterListAll.size() > 0) {
                    ApplicationProperties.getInstance(context).getPriorities().clear();
                    ApplicationProperties.getInstance(context).getPriorities().addAll(priFilterListAll);
                }
            }

            statusNodes = doc.getElementsByTagName(KEY_STATUS);
            if (statusNodes != null) {
                ArrayList<CallRequestStatus> statusFilterListAll = new ArrayList<CallRequestStatus>();
                for (int i = 0; i < statusNodes.getLength(); i++) {
                    Element statusElement = (Element) statusNodes.item(i);
                    CallRequestStatus callRequestStatusAll = new CallRequestStatus();
                    callRequestStatusAll.setStatusDescription(getValue(statusElement, KEY_STATUS_DESCRIPTION));
                    String id = getValue(statusElement, KEY_STATUS_ID);
                    callRequestStatusAll.setStatusId(id);
                    // Each CallStatus must carry an ID, since equalsIgnoreCase is called on it.
                    // IDs other than the six listed keep CallRequestStatus's default colour.
                    if (id.equalsIgnoreCase("regist"))
                        callRequestStatusAll.setStatusColor(R.drawable.status_registered);
                    else if (id.equalsIgnoreCase("assign"))
                        callRequestStatusAll.setStatusColor(R.drawable.status_assigned);
                    else if (id.equalsIgnoreCase("accept"))
                        callRequestStatusAll.setStatusColor(R.drawable.status_accepted);
                    else if (id.equalsIgnoreCase("process"))
                        callRequestStatusAll.setStatusColor(R.drawable.status_inprocess);
                    else if (id.equalsIgnoreCase("transf"))
                        callRequestStatusAll.setStatusColor(R.drawable.status_transferred);
                    else if (id.equalsIgnoreCase("solved"))
                        callRequestStatusAll.setStatusColor(R.drawable.status_sloved);
                    statusFilterListAll.add(callRequestStatusAll);
                }
                // As with priorities, a response with no CallStatus elements keeps the previously
                // cached statuses.
                if (statusFilterListAll.size() > 0) {
                    ApplicationProperties.getInstance(context).getStatuses().clear();
                    ApplicationProperties.getInstance(context).getStatuses().addAll(statusFilterListAll);
                }
            }
        }

        // Call elements are collected from the whole document, not only from inside DataArea;
        // DataArea only gates whether they are read.
        callNodes = doc.getElementsByTagName(KEY_CALL);
        ArrayList<CallArray> callArrayList = new ArrayList<>();

        headerNodes = doc.getElementsByTagName(KEY_CallRequest_WT);
        // The first CallRequest_WT header supplies the Company and UserName written after the
        // loop. NodeList.item returns null past the end, and getValue then returns null.
        Element headerElement = (Element) headerNodes.item(0);
        Element headerUse = (Element) headerNodes.item(1);

        //    xml parsing for call headers

        if (callNodes != null && isAreaListAvailable) {
            for (int i = 0; i < callNodes.getLength(); i++) {
                Element callElement = (Element) callNodes.item(i);
                CallArray dataModel = new CallArray();
                dataModel.setCallID(getValue(callElement, KEY_CALL_ID));
                dataModel.setStatus(getValue(callElement, CALL_STATUS));
                // The raw CreationDate is kept as createdDate. When present, it is also converted
                // by dateFormatter into the MM/dd/yyyy string stored as creationDate.
                dataModel.setCreatedDate(getValue(callElement, KEY_CREATION_DATE));
                if (!TextUtils.isEmpty(getValue(callElement, KEY_CREATION_DATE)))
                    dataModel.setCreationDate(dateFormatter(getValue(callElement, KEY_CREATION_DATE)));
                dataModel.setSoldToBP(getValue(callElement, KEY_SOLDTOBP));
                dataModel.setItem(getValue(callElement, KEY_ITEM));
                dataModel.setPriority(getValue(callElement, CALL_PRIORITY));
                dataModel.setSerialNumber(getValue(callElement, KEY_SERIAL_NUMBER));
                dataModel.setProblemDescription(getValue(callElement, KEY_PROBLEM_DESCRIPTION));
                dataModel.setComment(getValue(callElement, KEY_COMMENT));
                dataModel.setSupportEngineer(getValue(callElement, KEY_SUPPORT_ENGINEER));
                dataModel.setSolutionText(getValue(callElement, KEY_SOLUTION_TEXT));
                callArrayList.add(dataModel);
            }
        }
        // Unlike the checks in the header loop, these two setters run unconditionally, so a first
        // header with no Company or UserName tag sets null, and an absent header does the same.
        ApplicationProperties.getInstance(context).setCompany(getValue(headerElement, "Company"));
        ApplicationProperties.getInstance(context).setUserName(getValue(headerElement, "UserName"));
        Utils.trackLogThread("call array list size       "+callArrayList.size());

        return callArrayList;

    }

    /**
     * Parses the response to an Accept call and maps the Status text of its last Call element
     * through Utils.getStatus. Empty input returns null before any parsing; a response with no
     * DataArea or no Call passes the initial empty string to Utils.getStatus.
     */
    public CallRequestStatus getAcceptSolution(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        Document doc = getDocumentElement(xml);
        NodeList container = doc.getElementsByTagName(KEY_CallRequest_WT);
        NodeList areaList = doc.getElementsByTagName("DataArea");
        boolean isAreaListAvailable = false;
        if (areaList != null && areaList.getLength() > 0) {
            isAreaListAvailable = true;
        }

        callNodes = doc.getElementsByTagName(KEY_CALL);
        ArrayList<CallArray> callArrayList = new ArrayList<>();

        headerNodes = doc.getElementsByTagName(KEY_CallRequest_WT);
        // Starts empty and is overwritten on each Call, so with several Call elements only the
        // last Status decides the result.
        String status = "";
        //    xml parsing for call headers

        if (callNodes != null && isAreaListAvailable) {
            for (int i = 0; i < callNodes.getLength(); i++) {
                Element callElement = (Element) callNodes.item(i);
                CallArray dataModel = new CallArray();
                dataModel.setCallID(getValue(callElement, KEY_CALL_ID));
                status = getValue(callElement, CALL_STATUS);
                dataModel.setStatus(status);
                callArrayList.add(dataModel);
            }
        }
        return Utils.getStatus(status, context);
    }

    /**
     * Reads an ISO-style timestamp without zone or fraction as UTC and writes it as MM/dd/yyyy in
     * the device's zone. For example, 23:30 UTC on one day becomes the next day on a device at
     * UTC+2, because fmt is built with the default zone. Input that does not match
     * yyyy-MM-dd'T'HH:mm:ss prints a stack trace and returns an empty string.
     */
    private String dateFormatter(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsedDate = format.parse(date);
            format.setTimeZone(TimeZone.getDefault());
            // A newly built SimpleDateFormat uses the default time zone, which makes the output
            // local time.
            SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
            return fmt.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a BusinessPartner_v3 List request for partners whose role is customer or both and
     * whose search key or code contains the text. The text passes through
     * Utils.ignoreSpecialCharacters and is wrapped in % wildcards for the like comparison; the
     * company is inserted as stored. The two selected attributes are the fields getSoldToBPList
     * reads back.
     */
    public String getBusinessPartners(String text) {

        String requestBody = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:bus=\"http://www.branerix.com/businessinterface/BusinessPartner_v3\">\n" +
                "   <soapenv:Header>\n" +
                "      <bus:Activation>\n" +
                "         <company>" + SharedValues.getInstance(context).getCompany() + "</company>\n" +
                "      </bus:Activation>\n" +
                "   </soapenv:Header>\n" +
                "   <soapenv:Body>\n" +
                "              <bus:List>\n" +
                "            <ListRequest>\n" +
                "                <ControlArea>\n" +
                "                    <Selection>\n" +
                "                        <selectionAttribute>BusinessPartner_v3.businessPartnerCode</selectionAttribute>\n" +
                "                        <selectionAttribute>BusinessPartner_v3.name</selectionAttribute>\n" +
                "                    </Selection>\n" +
                "                    <Filter>\n" +
                "                     <LogicalExpression>\n" +
                "                             <logicalOperator>AND</logicalOperator>\n" +
                "                        <LogicalExpression>\n" +
                "                            <logicalOperator>OR</logicalOperator>\n" +
                "                            <ComparisonExpression>\n" +
                "                                <comparisonOperator>eq</comparisonOperator>\n" +
                "                                <attributeName>BusinessPartner_v3.businessPartnerRole</attributeName>\n" +
                "                                <instanceValue>customer</instanceValue>\n" +
                "                            </ComparisonExpression>\n" +
                "                            <ComparisonExpression>\n" +
                "                                <comparisonOperator>eq</comparisonOperator>\n" +
                "                                <attributeName>BusinessPartner_v3.businessPartnerRole</attributeName>\n" +
                "                                <instanceValue>both</instanceValue>\n" +
                "                            </ComparisonExpression>\n" +
                "                        </LogicalExpression>\n" +
                "                        <LogicalExpression>\n" +
                "                            <logicalOperator>OR</logicalOperator>\n" +
                "                            <ComparisonExpression>\n" +
                "                                <comparisonOperator>like</comparisonOperator>\n" +
                "                                <attributeName>BusinessPartner_v3.searchKey</attributeName>\n" +
                "                                <instanceValue>%" + Utils.ignoreSpecialCharacters(text) + "%</instanceValue>\n" +
                "                            </ComparisonExpression>\n" +
                "                            <ComparisonExpression>\n" +
                "                                <comparisonOperator>like</comparisonOperator>\n" +
                "                                <attributeName>BusinessPartner_v3.businessPartnerCode</attributeName>\n" +
                "                                <instanceValue>%" + Utils.ignoreSpecialCharacters(text) + "%</instanceValue>\n" +
                "                            </ComparisonExpression>\n" +
                "                        </LogicalExpression>\n" +
                "                        </LogicalExpression>\n" +
                "                    </Filter>\n" +
                "                </ControlArea>\n" +
                "            </ListRequest>\n" +
                "        </bus:List>\n" +
                "   </soapenv:Body>\n" +
                "</soapenv:Envelope>";
        return requestBody;
    }

    /**
     * Builds a list request for the chosen search type. "item" (any case) queries
     * SerializedItem_v3 for items serialized in service whose item code contains the text.
     * "serial" queries SerializedServiceItem_V2 for serial numbers containing the text with status
     * actv or wkcn. Any other type returns an empty string, and type must not be null.
     */
    public String getItemSearchBody(String type, String text) {
        String body = "";
        // The text goes through Utils.ignoreSpecialCharacters and is wrapped in % wildcards for
        // the like comparison; the company is inserted as stored.
        if (type.equalsIgnoreCase("item")) {
            body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.branerix.com/businessinterface/SerializedItem_v3\">\n" +
                    "   <soapenv:Header>\n" +
                    "      <ser:Activation>\n" +
                    "         <company>" + SharedValues.getInstance(context).getCompany() + "</company>\n" +
                    "      </ser:Activation>\n" +
                    "   </soapenv:Header>\n" +
                    "   <soapenv:Body>\n" +
                    "      <ser:List>\n" +
                    "         <ListRequest>\n" +
                    "            <ControlArea>\n" +
                    "               <Selection>\n" +
                    "                  <selectionAttribute>SerializedItem_v3.item</selectionAttribute>\n" +
                    "                  <selectionAttribute>SerializedItem_v3.itemDescription</selectionAttribute>\n" +
                    "                  <selectionAttribute>ServiceSerialNumber.serviceSerialNumber</selectionAttribute>\n" +
                    "               </Selection>\n" +
                    "               <Filter>\n" +
                    "                  <LogicalExpression>\n" +
                    "                     <logicalOperator>and</logicalOperator>\n" +
                    "                     <ComparisonExpression>\n" +
                    "                        <comparisonOperator>eq</comparisonOperator>\n" +
                    "                        <attributeName>SerializedItem_v3.serializedInServiceIndicator</attributeName>\n" +
                    "                        <instanceValue>yes</instanceValue>\n" +
                    "                     </ComparisonExpression>\n" +
                    "                     <ComparisonExpression>\n" +
                    "                        <comparisonOperator>like</comparisonOperator>\n" +
                    "                        <attributeName>SerializedItem_v3.item</attributeName>\n" +
                    "                        <instanceValue>%" + Utils.ignoreSpecialCharacters(text) + "%</instanceValue>\n" +
                    "                     </ComparisonExpression>\n" +
                    "                  </LogicalExpression>\n" +
                    "               </Filter>\n" +
                    "            </ControlArea>\n" +
                    "         </ListRequest>\n" +
                    "      </ser:List>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>";
        } else if (type.equalsIgnoreCase("serial")) {
            // The outer and joins the serial-number match with an inner or over the two statuses,
            // so a serial must match the text and have one of those statuses.
            body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.branerix.com/businessinterface/SerializedServiceItem_V2\">\n" +
                    "<soapenv:Header>\n" +
                    " <ser:Activation>\n" +
                    "    <company>" + SharedValues.getInstance(context).getCompany() + "</company>\n" +
                    " </ser:Activation>\n" +
                    "</soapenv:Header>\n" +
                    "<soapenv:Body>\n" +
                    " <ser:List>\n" +
                    "  <ListRequest>\n" +
                    "   <ControlArea>\n" +
                    "      <Selection>\n" +
                    "         <selectionAttribute>SerializedServiceItem_V2.item</selectionAttribute>\n" +
                    "         <selectionAttribute>SerializedServiceItem_V2.itemDescription</selectionAttribute>\n" +
                    "         <selectionAttribute>SerializedServiceItem_V2.serialNumber</selectionAttribute>\n" +
                    "         <selectionAttribute>SerializedServiceItem_V2.serialNumberDescription</selectionAttribute>\n" +
                    "      </Selection>\n" +
                    "    <Filter>\n" +
                    "     <LogicalExpression>\n" +
                    "      <logicalOperator>and</logicalOperator>\n" +
                    "        <ComparisonExpression>\n" +
                    "              <comparisonOperator>like</comparisonOperator>\n" +
                    "              <attributeName>SerializedServiceItem_V2.serialNumber</attributeName>\n" +
                    "              <instanceValue>%" + Utils.ignoreSpecialCharacters(text) + "%</instanceValue>\n" +
                    "           </ComparisonExpression>\n" +
                    "      <LogicalExpression>\n" +
                    "        <logicalOperator>or</logicalOperator>\n" +
                    "           <ComparisonExpression>\n" +
                    "              <comparisonOperator>eq</comparisonOperator>\n" +
                    "              <attributeName>SerializedServiceItem_V2.serialStatus</attributeName>\n" +
                    "              <instanceValue>actv</instanceValue>\n" +
                    "           </ComparisonExpression>\n" +
                    "           <ComparisonExpression>\n" +
                    "              <comparisonOperator>eq</comparisonOperator>\n" +
                    "              <attributeName>SerializedServiceItem_V2.serialStatus</attributeName>\n" +
                    "              <instanceValue>wkcn</instanceValue>\n" +
                    "           </ComparisonExpression>\n" +
                    "      </LogicalExpression>\n" +
                    "     </LogicalExpression>\n" +
                    "    </Filter>\n" +
                    "   </ControlArea>\n" +
                    "  </ListRequest>\n" +
                    " </ser:List>\n" +
                    "</soapenv:Body>\n" +
                    "</soapenv:Envelope>";
        }

        return body;
    }

    /**
     * Builds a CallRequest_WT Create envelope with ProblemDescription and Comment always present.
     * Each optional field is added only when non-empty, in the order Priority, Item, SerialNumber,
     * SoldToBP, ExpectedProblem, ExpectedSolution. Every value is escaped by xmlText.
     */
    public String getNewRequestBody(String problem, String comment, String priority
            , String item, String serialNumber, String businessPartner,String expectedProblem,String expectedSolution) {
        StringBuilder builder = new StringBuilder();
        // "-1" is treated as no priority chosen, so no Priority element is sent for it.
        if(!TextUtils.isEmpty(priority) && !priority.equals("-1"))
            builder.append("<Priority>"+xmlText(priority)+"</Priority>\n");
        if(!TextUtils.isEmpty(item))
                builder.append("<Item>"+xmlText(item)+"</Item>\n");
        if(!TextUtils.isEmpty(serialNumber))
            builder.append("<SerialNumber>"+xmlText(serialNumber)+"</SerialNumber>\n");
        if(!TextUtils.isEmpty(businessPartner))
            builder.append("<SoldToBP>"+xmlText(businessPartner)+"</SoldToBP>\n");
        if(!TextUtils.isEmpty(expectedProblem))
            builder.append("<ExpectedProblem>"+xmlText(expectedProblem)+"</ExpectedProblem>\n");
        if(!TextUtils.isEmpty(expectedSolution))
            builder.append("<ExpectedSolution>"+xmlText(expectedSolution)+"</ExpectedSolution>\n");

        String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cal=\"http://www.branerix.com/businessinterface/CallRequest_WT\">\n" +
                "   <soapenv:Header>\n" +
                "      <cal:Activation>\n" +
                "         <!--Optional:-->\n" +
                "         <company>" + (TextUtils.isEmpty(SharedValues.getInstance(context).getCompany()) ?  "" : SharedValues.getInstance(context).getCompany()) + "</company>\n" +
                "      </cal:Activation>\n" +
                "   </soapenv:Header>\n" +
                "   <soapenv:Body>\n" +
                "      <cal:Create>\n" +
                "         <CreateRequest>\n" +
                "            <ControlArea>\n" +
                "               <processingScope>request</processingScope>\n" +
                "            </ControlArea>\n" +
                "            <DataArea>\n" +
                "               <CallRequest_WT>\n" +
                "                  <Call>\n" +
                "                       <ProblemDescription>"+xmlText(problem)+"</ProblemDescription>\n" +
                "  <Comment>"+xmlText(comment)+"</Comment>\n" +
                "                    \n" +
                "                    \n" +
                builder.toString() +
                "\n" +
                "                  </Call>\n" +
                "               </CallRequest_WT>\n" +
                "            </DataArea>\n" +
                "         </CreateRequest>\n" +
                "      </cal:Create>\n" +
                "   </soapenv:Body>\n" +
                "</soapenv:Envelope>";
        return xml;
    }

    /**
     * Escapes text with TextUtils.htmlEncode so that it is safe to embed in an element, e.g.
     * "A&B<1" becomes "A&amp;B&lt;1"; a null input returns null.
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Builds the CallRequest_WT Show envelope whose response getCallArray parses. The company
     * comes from settings first, then from SharedValues, and the element is left out when both are
     * empty. Year and Month go into the body only before initial data is set, and only when each
     * is above zero, so a year of 0 is omitted.
     */
    public String getCallRequestBody() {
        String xml = "";
        int year = ApplicationProperties.getInstance(context).getYear();
        int month = ApplicationProperties.getInstance(context).getMonth();
        StringBuilder builder = new StringBuilder();
        if(!ApplicationProperties.getInstance(context).isInitialDataSet()) {
            if (year > 0) builder.append("<Year>" + year + "</Year>");
            if (month > 0) builder.append("<Month>" + month + "</Month>");
        }
        Utils.trackLogThread("year  "+year);
        Utils.trackLogThread("month  "+month);
        if (!TextUtils.isEmpty(ApplicationProperties.getInstance(context).getCompanyFromSettings()))
            xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cal=\"http://www.branerix.com/businessinterface/CallRequest_WT\">\n" +
                    "   <soapenv:Header>\n" +
                    "      <cal:Activation>\n" +
                    "         <!--Optional:-->\n" +
                    "<company>" + ApplicationProperties.getInstance(context).getCompanyFromSettings() + "</company>\n";
        else if (!TextUtils.isEmpty(SharedValues.getInstance(context).getCompany()))
            xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cal=\"http://www.branerix.com/businessinterface/CallRequest_WT\">\n" +
                    "   <soapenv:Header>\n" +
                    "      <cal:Activation>\n" +
                    "         <!--Optional:-->\n" +
                    "<company>" + SharedValues.getInstance(context).getCompany() + "</company>\n";
        else
            xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cal=\"http://www.branerix.com/businessinterface/CallRequest_WT\">\n" +
                    "   <soapenv:Header>\n" +
                    "      <cal:Activation>\n" +
                    "         <!--Optional:-->\n";

        // The header opening differs across the three branches above, but each leaves
        // cal:Activation open, and this shared tail closes it.
        xml = xml +
                "      </cal:Activation>\n" +
                "   </soapenv:Header>\n" +
                "   <soapenv:Body>\n" +
                "      <cal:Show>\n" +
                "         <ShowRequest>\n" +
                "           \n" +
                "            <DataArea>\n" +
                "               <CallRequest_WT>\n" +
                builder.toString() +
                "               </CallRequest_WT>\n" +
                "            </DataArea>\n" +
                "         </ShowRequest>\n" +
                "      </cal:Show>\n" +
                "   </soapenv:Body>\n" +
                "</soapenv:Envelope>";
        Utils.trackLogThread("company "+SharedValues.getInstance(context).getCompany());
        return xml;
    }

    /**
     * Builds the Accept envelope for one call; the call ID is escaped with xmlText, while the
     * company is inserted as stored. getAcceptSolution parses the response.
     */
    public String getAcceptSolutionBody(String callID) {
        String xml  = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cal=\"http://www.branerix.com/businessinterface/CallRequest_WT\">" +
                "               <soapenv:Header>\n" +
                "                    <cal:Activation>\n" +
                "                        <company>" + SharedValues.getInstance(context).getCompany() + "</company> \n" +
                "                    </cal:Activation> \n" +
                "               </soapenv:Header> \n" +
                "              <soapenv:Body> \n" +
                "                   <cal:Accept> \n" +
                "                       <AcceptRequest> \n" +
                "                           <DataArea>\n" +
                "                               <CallRequest_WT>\n" +
                "                                   <Call>\n" +
                "                                        <CallID>"+xmlText(callID)+"</CallID>\n" +
                "                                    </Call>\n" +
                "                               </CallRequest_WT>\n" +
                "                            </DataArea>\n" +
                "                        </AcceptRequest>\n" +
                "                    </cal:Accept>\n" +
                "               </soapenv:Body>\n" +
                "            </soapenv:Envelope>";
        return xml;
    }

    /**
     * Builds a DiagnosticTree_WT Show request for one item, which passes through
     * Utils.ignoreSpecialCharacters rather than xmlText. getDataFromDiagnosticTree reads the
     * returned tree.
     */
    public String getDiagnosticTree(String item){

        String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:diag=\"http://www.branerix.com/businessinterface/DiagnosticTree_WT\">\n" +
                "   <soapenv:Header>\n" +
                "      <diag:Activation>\n" +
                "         <company>" + SharedValues.getInstance(context).getCompany() + "</company>\n" +
                "      </diag:Activation>\n" +
                "   </soapenv:Header>\n" +
                "   <soapenv:Body>\n" +
                "      <diag:Show>\n" +
                "         <ShowRequest>\n" +
                "            <!--Optional:-->\n" +
                "            <DataArea>\n" +
                "               <DiagnosticTree_WT>\n" +
                "                  <Item>"+Utils.ignoreSpecialCharacters(item)+"</Item>\n" +
                "                  <!--1 or more repetitions:-->\n" +
                "               </DiagnosticTree_WT>\n" +
                "            </DataArea>\n" +
                "         </ShowRequest>\n" +
                "      </diag:Show>\n" +
                "   </soapenv:Body>\n" +
                "</soapenv:Envelope>\n";
        return xml;
    }
    /**
     * Parses an XML string into a DOM Document, or returns null after logging when the builder
     * cannot be made, the text is not well-formed, or reading fails. Callers that check for null
     * treat that as an empty result.
     */
    public Document getDocumentElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // SOAP responses carry no DTD, so doctype declarations are refused where the parser supports it
        try {
            // Parsers that do not know this feature throw here; the error is logged, and parsing
            // goes on without the restriction.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Log.e("Error:", e.getMessage());
        }
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // The text is read as characters from the string, so the encoding named in any XML
            // declaration plays no part in decoding.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.e("Error:", e.getMessage());
            return doc;
        } catch (SAXException e) {
            Log.e("Error:", e.getMessage());
            return doc;
        } catch (IOException e) {
            Log.e("Error:", e.getMessage());
            return doc;
        }
        return doc;

    }

    /**
     * Returns the text of the first element with the tag anywhere below item, not only among its
     * direct children, so a deeper element with the same name can be picked if it comes first in
     * document order. A null item or an absent tag gives null.
     */
    public String getValue(Element item, String tagName) {
        if(item!=null) {
            NodeList n = item.getElementsByTagName(tagName);
            return this.getElementValue(n.item(0));
        }
        else {
            return null;
        }
    }

    /**
     * Returns the value of the first plain text child only. A value held in a CDATA section, or
     * only in nested elements, gives null, and text split by a comment returns just its first
     * part.
     */
    private final String getElementValue(Node elem) {
        Node kid;
        if (elem != null) {

            if (elem.hasChildNodes()) {
                for (kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
                    if (kid.getNodeType() == Node.TEXT_NODE) {
                        return kid.getNodeValue();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns the trimmed text of the first faultstring element in a SOAP fault. Responses that do
     * not parse or have no faultstring give an empty string, and so does any exception.
     * getTextContent includes text from nested elements, unlike getValue.
     */
    String getErrorMessage(String response) {
        try {
            String message = "";
            Document doc = getDocumentElement(response);
            if (doc != null) {
                NodeList list = doc.getElementsByTagName("faultstring");
                if (list != null && list.getLength() > 0) {
                    for (int k = 0; k < list.getLength(); k++) {
                        Element element = (Element) list.item(k);

                        if (element.getNodeType() == Node.ELEMENT_NODE) {

                            message = element.getTextContent().trim();
                            break;
                        }
                    }
                }
            }
            return message;
        } catch (Exception ex) {
            Log.e("GetErrorMessage ", ex.getMessage());
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the user JSON in one of two shapes chosen by isCloudSuiteMTEnv: UserDetailList with
     * UserName and UserGUID, or response.userlist with id and ifsPersonId. Only the first array
     * entry is used. Empty input returns null, and a missing key or an empty array raises a
     * JSONException that is caught, which also returns null.
     */
    public UserData getUserData(String response) {

        try {
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            // The application context is passed so that this lookup does not depend on which
            // context the parser was first created with.
            ApplicationProperties instance = ApplicationProperties.getInstance(context.getApplicationContext());
            JSONObject jsonObject = new JSONObject(response);
            UserData userData = new UserData();
            if (!instance.isCloudSuiteMTEnv()) {
                JSONArray jsonArray = jsonObject.getJSONArray("UserDetailList");
                if (jsonArray != null) {
                    JSONObject userDetails = jsonArray.getJSONObject(0);
                    userData.userName = userDetails.getString("UserName");
                    userData.id = userDetails.getString("UserGUID");
                    Utils.trackLogThread("user call success - " + userData);
                }
            }
            else {
                JSONObject responseObject = jsonObject.getJSONObject("response");
                JSONArray jsonArray = responseObject.getJSONArray("userlist");

                if (jsonArray != null) {
                    JSONObject userDetails = jsonArray.getJSONObject(0);
                    userData.id = userDetails.getString("id");
                    userData.ifsPersonId = userDetails.getString("ifsPersonId");
                    Utils.trackLogThread("Userdata: " + userData);
                }
            }
            return userData;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Fills the shared Questions and Answers singletons from a diagnostic tree document. It only
     * appends and never clears them, so parsing a second tree adds to the entries of the first.
     * doc must not be null.
     */
    public void getDataFromDiagnosticTree(Document doc){
        NodeList nodeList = doc.getElementsByTagName("Question");
        List<Question> questions = new ArrayList<>();
        Utils.trackLogThread("test"+nodeList.getLength());
        for(int i = 0; i < nodeList.getLength(); i++) {
            List<RelatedAnswer> relatedAnswerList = new ArrayList<>();
            Element element = (Element) nodeList.item(i);
            Question question = new Question();
            question.setQuestionID(getValue(element,"QuestionID"));
            question.setQuestionString(getValue(element, "QuestionString"));
            questions.add(question);
            // Searching from the question element collects every RelatedAnswer below it, including
            // any nested more deeply.
            NodeList answerList = element.getElementsByTagName("RelatedAnswer");
            for(int j = 0; j< answerList.getLength(); j++ ){
                Element answerElement = (Element) answerList.item(j);
                RelatedAnswer relatedAnswer = new RelatedAnswer();
                relatedAnswer.setRelatedAnswerID(getValue(answerElement,"RelatedAnswerID"));
                relatedAnswer.setExpectedProblem(getValue(answerElement,"ExpectedProblem"));
                relatedAnswer.setFollowUpQuestion(getValue(answerElement,"FollowUpQuestion"));
                relatedAnswer.setExpectedSolution(getValue(answerElement,"ExpectedSolution"));
                relatedAnswer.setDiagnosticText(getValue(answerElement,"DiagnosticText"));
                relatedAnswer.setExpectedProblem(getValue(answerElement,"ExpectedProblem"));
                relatedAnswerList.add(relatedAnswer);
                // A new wrapper over the same growing list is set on each pass, so after the loop
                // the question holds every related answer. A question with no RelatedAnswer never
                // gets setRelatedAnswers called.
                RelatedAnswers relatedAnswers = new RelatedAnswers();
                relatedAnswers.setRelatedAnswer(relatedAnswerList);
                question.setRelatedAnswers(relatedAnswers);}
            Questions.getINSTANCE().getQuestionList().add(question);
        }

        // Answer elements are collected from the whole document. The match is on the exact tag
        // name, so RelatedAnswer elements are not included.
        NodeList answerNodes = doc.getElementsByTagName("Answer");
        for(int i = 0; i < answerNodes.getLength(); i++) {
            Element element = (Element) answerNodes.item(i);
            Answer answer = new Answer();
            answer.setAnswerID(getValue(element,"AnswerID"));
            answer.setAnswerString(getValue(element,"AnswerString"));
            Answers.getINSTANCE().getAnswerList().add(answer);
        }

    }
    /**
     * Getting list of companies from the response
     */
    public ArrayList<Company> getCompaniesList(String xmlString) {
        // Returns an empty list when the response does not parse, has no DataArea, or throws while
        // being read. Boolean.parseBoolean gives true only for "true" in any case, so a missing
        // IsSitesActive gives false.
        ArrayList<Company> _companies = new ArrayList<>();
        try {
            Document doc = getDocumentElement(xmlString);
            if (doc != null) {
                NodeList areaList = doc.getElementsByTagName("DataArea");
                boolean isAreaListAvailable = false;
                if (areaList != null && areaList.getLength() > 0) {
                    isAreaListAvailable = true;
                }
                if (isAreaListAvailable) {
                    // Every Company element in the document counts, so each one is expected to be
                    // a record holding the four fields below.
                    NodeList companyNodes = doc.getElementsByTagName("Company");
                    for (int i = 0; i < companyNodes.getLength(); i++) {
                        Element companyElement = (Element) companyNodes.item(i);
                        Company company = new Company();
                        company.companyNumber = getValue(companyElement, "CompanyNumber");
                        company.companyDesc = getValue(companyElement, "CompanyDescription");
                        company.companyType = getValue(companyElement, "CompanyType");
                        company.isSitesActive = Boolean.parseBoolean(getValue(companyElement, "IsSitesActive"));
                        _companies.add(company);
                    }
                }
            }
            Utils.trackLogThread("company list size  " + _companies.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _companies;
    }

    /**
     * Reads the response to getBusinessPartners: each BusinessPartner_v3 element gives its
     * businessPartnerCode and name, the two attributes that request selects. As with companies, a
     * response that does not parse, has no DataArea, or throws gives an empty list.
     */
    public ArrayList<SoldToBP> getSoldToBPList(String xmlString) {
        ArrayList<SoldToBP> _soldToBPList = new ArrayList<SoldToBP>();
        try {
            Document doc = getDocumentElement(xmlString);
            if (doc != null) {
                NodeList areaList = doc.getElementsByTagName("DataArea");
                boolean isAreaListAvailable = false;
                if (areaList != null && areaList.getLength() > 0) {
                    isAreaListAvailable = true;
                }
                if (isAreaListAvailable) {
                    NodeList soldToBPNodes = doc.getElementsByTagName("BusinessPartner_v3");
                    for (int i = 0; i < soldToBPNodes.getLength(); i++) {
                        Element soldToBPElement = (Element) soldToBPNodes.item(i);
                        SoldToBP soldToBP = new SoldToBP();
                        soldToBP.businessPartnerCode = getValue(soldToBPElement, "businessPartnerCode");
                        soldToBP.soldToBPname = getValue(soldToBPElement, "name");
                        _soldToBPList.add(soldToBP);
                    }
                }
            }
            Utils.trackLogThread("SoldToBP list size  " + _soldToBPList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _soldToBPList;
    }

    /**
     * Follows UserDetailResponse, then ErrorList, then FaultError, taking the first of each, and
     * returns the Message text. Returns "" when the response does not parse or any level is
     * missing, and null when Message is absent or holds no text.
     */
    public String getErrorMessageForMigleCall(String response){
        Document document = getDocumentElement(response);
        // A response that fails to parse gives a null document, which is turned into a null node
        // list so that the checks below fall through to the empty-string result.
        NodeList userDetailResponseNode = document == null ? null : document.getElementsByTagName("UserDetailResponse");
        if(userDetailResponseNode!=null && userDetailResponseNode.getLength()>0){
            Element userDetailResponseElement = (Element)userDetailResponseNode.item(0);
            if(userDetailResponseElement!=null){
                NodeList errorListNode = userDetailResponseElement.getElementsByTagName("ErrorList");
                if(errorListNode!=null && errorListNode.getLength()>0){
                    Element errorListElement = (Element)errorListNode.item(0);
                    if(errorListElement!=null){
                        NodeList faultErrorNode = errorListElement.getElementsByTagName("FaultError");
                        if(faultErrorNode!=null && faultErrorNode.getLength()>0){
                            Element faultErrorElement =(Element)faultErrorNode.item(0);
                            // getValue searches every descendant of FaultError, so a Message
                            // nested deeper inside it is also found.
                            return getValue(faultErrorElement,"Message");
                        }
                    }
                }
            }
        }
            return "";
    }


    /**
     * Builds the Company list request whose response getCompaniesList parses. The Activation
     * header carries no company, and the filter keeps companies of type logistic or both. The four
     * selected attributes are the fields read back per company.
     */
    public String getCompaniesRequest() {
        String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:com=\"http://www.branerix.com/businessinterface/Company\">\n" +
                "    <soapenv:Header>\n" +
                " <com:Activation>\n" +
                " </com:Activation>\n" +
                "    </soapenv:Header>\n" +
                "    <soapenv:Body>\n" +
                "        <com:List>\n" +
                "            <ListRequest>\n" +
                "                <ControlArea>\n" +
                "                    <Selection>\n" +
                "                        <selectionAttribute>Company.CompanyNumber</selectionAttribute>\n" +
                "                        <selectionAttribute>Company.CompanyDescription</selectionAttribute>\n" +
                "                        <selectionAttribute>Company.CompanyType</selectionAttribute>\n" +
                "                        <selectionAttribute>Company.IsSitesActive</selectionAttribute>\n" +
                "                    </Selection>\n" +
                "                    <Filter>\n" +
                "                        <LogicalExpression>\n" +
                "                            <logicalOperator>or</logicalOperator>\n" +
                "                            <ComparisonExpression>\n" +
                "                                <comparisonOperator>eq</comparisonOperator>\n" +
                "                                <attributeName>Company.CompanyType</attributeName>\n" +
                "                                <instanceValue>logistic</instanceValue>\n" +
                "                            </ComparisonExpression>\n" +
                "                            <ComparisonExpression>\n" +
                "                                <comparisonOperator>eq</comparisonOperator>\n" +
                "                                <attributeName>Company.CompanyType</attributeName>\n" +
                "                                <instanceValue>both</instanceValue>\n" +
                "                            </ComparisonExpression>\n" +
                "                        </LogicalExpression>\n" +
                "                    </Filter>\n" +
                "                </ControlArea>\n" +
                "            </ListRequest>\n" +
                "        </com:List>\n" +
                "    </soapenv:Body>\n" +
                "</soapenv:Envelope>";
        return xml;
    }
}
