/*
 * Collects the fields of a new call request on one screen, sends them as an XML body through
 * NetworkAdapter, and then uploads any pending attachments as JSON documents through a Retrofit
 * service before closing with RESULT_OK. Helper screens for item search, serial numbers, urgency
 * and attachments are started with startActivityForResult, and onActivityResult writes their
 * answers into the form fields. The item and serial searches parse XML replies into OrderItem
 * lists and store them in ApplicationProperties before ItemSearchActivity is started. When a call
 * is refused for authorization, the static FAILED_SCENARIO records what to repeat,
 * refreshAccessToken asks for a new token, and onAuthenticationCompletedSuccessfully replays that
 * step. Attachment uploads complete asynchronously, and two shared counters decide when the last
 * response has arrived and the screen can close.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.textfield.TextInputLayout;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.callrequests.AnalyticsService;
import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.Acl;
import com.branerix.ln.callrequests.datamodels.Attachment;
import com.branerix.ln.callrequests.datamodels.Attr;
import com.branerix.ln.callrequests.datamodels.Attrs;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.IDMCreate;
import com.branerix.ln.callrequests.datamodels.IdmMainDoc;
import com.branerix.ln.callrequests.datamodels.Item;
import com.branerix.ln.callrequests.datamodels.ItemSerialNumber;
import com.branerix.ln.callrequests.datamodels.OrderItem;
import com.branerix.ln.callrequests.datamodels.Res;
import com.branerix.ln.callrequests.datamodels.Resrs;
import com.branerix.ln.callrequests.httphelper.IDMApiService;
import com.branerix.ln.callrequests.httphelper.IDMApiUtil;
import com.branerix.ln.callrequests.httphelper.NetworkAdapter;
import com.branerix.ln.callrequests.httphelper.OnNetworkResponse;
import com.branerix.ln.callrequests.httphelper.ResponseData;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.properties.AttachmentsProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own click listener for the buttons and the urgency field, its own TextWatcher for
 * the item code field, and its own AuthenticationListener, so token refresh results come back to
 * this class.
 */
public class CreateActivity extends BaseActivity implements View.OnClickListener,TextWatcher, AuthenticationListener {
    static final String KEY_CALL_ID = "CallID";
    static final String KEY_CALL_REQUEST = "CallRequest";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell which
     * helper screen answered. Each must differ from the others, including the literal codes 399
     * and 20 that are also handled there.
     */
    private static final int SERIAL_RESULT_CODE = 444;
    private static final int ITEM_SEARCH_RESULT_CODE = 200;
    private static final int PRIORITY_RESULT_CODE = 222;
    private static final int ATTACH_FILE_REQUEST_CODE = 30;
    Button m_submit, m_cancel;
    TextView m_attachments;
    EditText m_message, m_subject, m_soldToBP, m_itemCode;
    /**
     * Passed to AttachmentsActivity only when it is non-empty; the upload after submission reads
     * the AttachmentsProperties list instead of this one.
     */
    List<Attachment> attachedFiles = new ArrayList<>();
    /**
     * Filled from the launching intent in onCreate. A non-empty expectedProblem switches the
     * screen to a preset, locked item code, and both texts are also sent in the request body.
     */
    String expectedProblem = "",expectedSolution= "",itemCodeFromExpectation = "";
    AppCompatImageButton m_itemSearchButton;
    /**
     * The item last chosen in ItemSearchActivity; showSerialNumbersDialog reads its serial number
     * list and does nothing while it is null.
     */
    OrderItem  item;
    /**
     * Scratch references reused by both search callbacks while they walk the XML reply; after a
     * search they hold the last nodes visited.
     */
    private NodeList itemsNodeList,serialNumbersNodeList;
    private Element itemElement,serialNumberElement;
    XMLParser parser;
    private EditText m_expectedProblem,m_expectedSolution;
    /**
     * Used only for the attachments label and logs. It is the FILE_COUNT reported by
     * AttachmentsActivity, not the number of uploads performed.
     */
    private int m_attachmentsCount = 0;
    /**
     * Counts upload responses in the current batch, with 401 answers excluded. When it reaches the
     * size of the AttachmentsProperties list, the batch is finished and the count is reset to 0.
     */
    private int processedAttachmentsCount;
    private TextView prioTextView;
    /**
     * Values collected by createNewRequest. The confirmation dialog's listener reads these fields
     * when its button is pressed, not when the dialog is built.
     */
    private String priority,itemCode,serialNumber,soldToBP,subject,message, itemString,serialString;
    private boolean isItemSelected = false;
    private ArrayList<OrderItem> itemArrayList = new ArrayList<>();
    /**
     * -1 means no urgency has been picked; otherwise it holds the priority number of the chosen
     * CallRequestPriority.
     */
    private int selectedUrgency = -1;
    private EditText urgencyEditText;
    private CallRequestPriority selectedPriority;
    private String checkedItem;
    private AlertDialog.Builder serialNumbersAlertDialog;
    private AppCompatImageButton mSerialSearch;
    private EditText serialText;
    /**
     * Shows the serial search button only while the serial field holds at least three characters,
     * the same rule onTextChanged applies to the item code field.
     */
    TextWatcher serialTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: "AB" keeps the button hidden, the third character as in "ABC" makes it
            // visible, and deleting back to two characters hides it again.
            if (s.length() >= 3) {
                mSerialSearch.setVisibility(View.VISIBLE);
            } else {
                mSerialSearch.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Records which search ran last, "item" or "serial", so that a token refresh repeats the same
     * search.
     */
    private String searchType ="";
    private IDMApiService m_idmService;
    /**
     * Failed uploads in the current batch; failedCount reports this number and resets it to 0.
     */
    private int failedAttCount = 0;
    /**
     * Names the step to replay after a token refresh: "itemssearch", "newrequestcreation", or
     * empty for nothing. Because it is static, every instance of this activity shares it, and it
     * outlives the instance that set it.
     */
    private static String FAILED_SCENARIO = "";

    /**
     * Builds the form, seeds it from the launching intent and from stored user values, and
     * attaches the item code watcher last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread("CreateActivity Created");
        setContentView(R.layout.activity_new_request);

        AnalyticsService.getInstance().trackPage(AnalyticsService.NEW_REQUEST_PAGE, getLifecycle());

        getSupportActionBar().setTitle(getResources().getString(R.string.newRequest));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        m_itemCode = findViewById(R.id.createActivity_editText_itemCode);
        mSerialSearch = findViewById(R.id.createActivity_imageButton_search_serial);
        mSerialSearch.setOnClickListener(this);
        mSerialSearch.setVisibility(View.GONE);
        serialText = findViewById(R.id.createActivity_serial_number_edittext);
        serialText.addTextChangedListener(serialTextWatcher);

        // getStringExtra returns null for a missing extra, so these three fields can be null after
        // this point even though they start as empty strings.
        Intent intent = getIntent();
        expectedProblem = intent.getStringExtra("ExpectedProblem");
        expectedSolution = intent.getStringExtra("ExpectedSolution");
        itemCodeFromExpectation = intent.getStringExtra("itemCodeFromExpectation");
        // A NullPointerException raised here by a missing action bar is printed and ignored.
        try {

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.newRequest));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        m_expectedProblem = (EditText) findViewById(R.id.newRequest_editText_expectedProblem);
        m_expectedSolution = (EditText) findViewById(R.id.newRequest_editText_expectedSolution);

        // When an expected problem is passed in, the item code comes from the same intent, is
        // locked against editing by making the field non-focusable, and counts as selected.
        // Otherwise the item code is only prefilled and stays editable.
        if (expectedProblem != null && !expectedProblem.isEmpty()) {
            m_expectedProblem.setVisibility(View.VISIBLE);
            m_expectedSolution.setVisibility(View.VISIBLE);
            m_expectedProblem.setText(expectedProblem);
            m_expectedSolution.setText(expectedSolution);

            itemString = itemCodeFromExpectation;
            m_itemCode.setText(itemString);
            m_itemCode.setFocusable(false);
            m_itemCode.setFocusableInTouchMode(false);

            isItemSelected = true;
        } else {
            m_expectedProblem.setVisibility(View.GONE);
            m_expectedSolution.setVisibility(View.GONE);

            itemString = itemCodeFromExpectation;
            m_itemCode.setText(itemString);
            // showSerialNumbersDialog opens the serial picker only when item is set and has at
            // least one serial number.
            showSerialNumbersDialog();
        }
        urgencyEditText = findViewById(R.id.createActivity_urgency);
        urgencyEditText.setOnClickListener(this);

        findViewById(R.id.urgencyTextInputLayout);

        m_subject = (EditText) findViewById(R.id.createActivity_editText_subject);
        m_message = (EditText) findViewById(R.id.createActivity_editText_message);
        m_attachments = (TextView) findViewById(R.id.createActivity_button_attachment);
        // The label is the attachments string followed by the count in brackets, "(0)" at start;
        // onActivityResult rewrites it with the count returned by AttachmentsActivity.
        m_attachments.setText(getResources().getString(R.string.attachments) + " (" + m_attachmentsCount + ")");

        m_soldToBP = (EditText) findViewById(R.id.createActivity_editText_soldToBP);
        m_itemCode = (EditText) findViewById(R.id.createActivity_editText_itemCode);
        m_itemSearchButton = (AppCompatImageButton) findViewById(R.id.createActivity_imageButton_search_item);

        TextInputLayout prioInput = (TextInputLayout) findViewById(R.id.urgencyTextInputLayout);
        prioInput.setHint(getString(R.string.urgency));

        TextInputLayout serialNumberInput = (TextInputLayout) findViewById(R.id.serialNumberTextInputLayout);
        serialNumberInput.setHint(getString(R.string.serialNumber));

        TextInputLayout bpInput = (TextInputLayout) findViewById(R.id.soldToBpTextInputLayout);
        bpInput.setHint(getString(R.string.soldToBusinessPartner));

        TextInputLayout itemCodeInput = (TextInputLayout) findViewById(R.id.itemCodeTextInputLayout);
        itemCodeInput.setHint(getString(R.string.itemCode));

        TextInputLayout subjectInput = (TextInputLayout) findViewById(R.id.subjectTextInputLayout);
        // The trailing asterisk marks subject and message as required, the same two fields that
        // createNewRequest refuses to send blank.
        subjectInput.setHint(getString(R.string.subject) + " *");

        TextInputLayout messageInput = (TextInputLayout) findViewById(R.id.messageTextInputLayout);
        messageInput.setHint(getString(R.string.message) + " *");

        EditText nameEditText = (EditText) findViewById(R.id.nameEditText);
        EditText companyEditText = (EditText) findViewById(R.id.companyEditText);

        // Name and company come from ApplicationProperties and are shown for display only; the
        // request body does not take them.
        nameEditText.setText(ApplicationProperties.getInstance(this).getLoggedInUserName());
        companyEditText.setText(ApplicationProperties.getInstance(this).getCompanyDescription());

        m_cancel = (Button) findViewById(R.id.createActivity_button_cancel);
        m_submit = (Button) findViewById(R.id.createActivity_create);

        // The sold-to business partner is prefilled from SharedValues, and createNewRequest reads
        // whatever the field holds at submission.
        m_soldToBP.setText(SharedValues.getInstance(this).getSoldToBP());

        m_subject.requestFocus();
        // The item search button starts hidden; onTextChanged shows it once the item code has
        // three or more characters.
        m_itemSearchButton.setVisibility(View.GONE);

        m_cancel.setOnClickListener(this);
        m_submit.setOnClickListener(this);
        m_itemSearchButton.setOnClickListener(this);
        m_attachments.setOnClickListener(this);
        // The watcher is added after the setText calls above, so prefilling the item code does not
        // toggle the search button.
        m_itemCode.addTextChangedListener(this);
    }

    /**
     * Shows the log layout whenever debug mode is stored as enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (SharedValues.getInstance(this).isDebugEnabled()) {
            showLogLayout(null);
        } else {
            SharedValues.getInstance(this).setDebugEnabled(false);
        }
    }

    /**
     * Only the home arrow finishes the screen, yet every item, handled or not, is reported as
     * consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked Home");
            finish();
        }
        return true;
    }

    /**
     * Only RESULT_OK answers are processed, so a cancelled helper screen leaves the form
     * unchanged. Each case catches and prints its own exceptions, so a malformed answer, such as
     * one with missing extras, also leaves the form as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.trackLogThread("request code      " + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ITEM_SEARCH_RESULT_CODE:
                    try {
                        if (data != null) {
                            // Choosing an item fills the code field, moves the cursor to the end,
                            // and at once offers that item's serial numbers. Setting the text also
                            // runs onTextChanged, which shows the item search button for codes of
                            // three or more characters.
                            if (data.getBooleanExtra("isItemSelected", false)) {
                                isItemSelected = true;
                                item = data.getParcelableExtra("item");
                                itemString = item.getItemName();
                                m_itemCode.setText(itemString);
                                m_itemCode.setSelection(itemString.length());
                                showSerialNumbersDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SERIAL_RESULT_CODE:
                    try {
                        // The picked serial goes both to serialString, which preselects it the
                        // next time the serial picker opens, and to the serial field, which
                        // createNewRequest reads.
                        ItemSerialNumber itemSerialNumber = ((ItemSerialNumber) data.getExtras().getParcelable("extraSerial"));
                        if(itemSerialNumber!=null){
                            serialString = itemSerialNumber.getSerialNumber();
                            serialText.setText(serialString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PRIORITY_RESULT_CODE:
                    try {
                        if (data == null) {
                            break;
                        }
                        // The description is shown in the field, while the number is kept in
                        // selectedUrgency and, through selectedPriority, sent with the request.
                        selectedPriority = ((CallRequestPriority) data.getExtras().getParcelable("userUrgency"));
                        if (selectedPriority != null) {
                            urgencyEditText.setText(selectedPriority.getPriorityDescription());
                            selectedUrgency = selectedPriority.getPriorityNumber();
                            Utils.trackLogThread("selected priority" + "  " + selectedPriority.getPriorityDescription());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case ATTACH_FILE_REQUEST_CODE:
                    try {
                        if (resultCode == RESULT_OK) {
                            // A missing FILE_COUNT extra is shown as a count of 0.
                            m_attachmentsCount = data.getIntExtra("FILE_COUNT", 0);
                            m_attachments.setText(getResources().getString(R.string.attachments) + " (" + m_attachmentsCount + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A result for request code 399 runs the whole submission again, including
                // validation and any confirmation dialog.
                case 399:
                    try {
                        createNewRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Request code 20 answers with an ITEM_CODE extra, which replaces the item code
                // text and so also runs onTextChanged.
                case 20:
                    try {
                        if (resultCode == RESULT_OK) {
                            m_itemCode.setText(data.getStringExtra("ITEM_CODE"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Opens PriorityListActivity only when ApplicationProperties holds at least one priority; with
     * none, tapping the urgency field does nothing. The current choice is passed as UserPriority,
     * -1 when nothing has been chosen, and isFromFilter is false for this screen.
     */
    private void showPriorityDialog() {
        try {

            if (ApplicationProperties.getInstance(this).getPriorities().size() > 0) {
                Intent i = new Intent(CreateActivity.this, PriorityListActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("UserPriority", selectedUrgency == -1 ? -1 : selectedUrgency);
                extras.putBoolean("isFromFilter", false);
                i.putExtras(extras);
                startActivityForResult(i, PRIORITY_RESULT_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first priority whose description matches ignoring case, or 0 when
     * none matches, so no match gives the same result as a match at the first entry. With
     * descriptions Low and High, "high" gives 1 and "Urgent" gives 0.
     */
    private int getPriorityPosition(ArrayList<CallRequestPriority> priorities, String priority) {

        int pos = 0;

        for (int i = 0; i < priorities.size(); i++) {
            CallRequestPriority callPriority = priorities.get(i);
            if (callPriority.getPriorityDescription().equalsIgnoreCase(priority)) {
                return i;
            }
        }
        return pos;
    }

    /**
     * Dispatches on the id of the clicked view; ids without a case do nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.createActivity_button_attachment:
                Utils.trackLogThread("Clicked  createActivity_button_attachment");
                Intent i = new Intent(CreateActivity.this, AttachmentsActivity.class);
                // The attach flag in AttachmentsProperties is raised before the attachments screen
                // opens, and every path that finishes a submission lowers it again.
                AttachmentsProperties.getINSTANCE().setAttach(true);
                if (attachedFiles.size() > 0) {
                    i.putExtra("AttachedFiles", (ArrayList<? extends Parcelable>) attachedFiles);
                }
                startActivityForResult(i, ATTACH_FILE_REQUEST_CODE);
                break;

            case R.id.createActivity_button_cancel:
                Utils.trackLogThread("Cicked:createActivity_button_cancel");
                // Cancelling clears the create flag and returns RESULT_CANCELED with the launching
                // intent, exactly as onBackPressed does.
                ApplicationProperties.getInstance(this).setCreate(false);
                setResult(RESULT_CANCELED, getIntent());
                finish();
                break;

            case R.id.createActivity_create:
                Utils.trackLogThread("Clicked:createActivity_create");
                createNewRequest();
                break;

            case R.id.createActivity_imageButton_search_item:
                Utils.trackLogThread("Clicked:createActvity_imageButton_search_item");
                searchItemCodes("item");
                break;
            // This button is visible only while the serial field holds three or more characters.
            case R.id.createActivity_imageButton_search_serial:
                Utils.trackLogThread("Clcked:serialNumberLayout");
                searchSerialCodes("serial");
                break;
            case R.id.createActivity_urgency:
                Utils.trackLogThread("Clicked  new_request_urgency_layout");
                showPriorityDialog();
                break;
        }
    }

    /**
     * Sends the typed item code as an item search. A reply with items stores them in
     * ApplicationProperties and opens ItemSearchActivity, whose answer arrives under
     * ITEM_SEARCH_RESULT_CODE.
     */
    private void searchItemCodes(final String type) {
        searchType = type;
        // The text is trimmed and upper-cased before it is sent, so " ab12 " is searched as
        // "AB12".
        String searchString = m_itemCode.getText().toString().trim().toUpperCase();

        // Whichever of the four callbacks fires dismisses this progress indicator.
        showProgress();
        parser = XMLParser.getInstance(this);
        NetworkAdapter adapter = new NetworkAdapter(this);
        adapter.apiRequest("itemsearch", parser.getItemSearchBody(type, searchString), new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData responseData) {
                Utils.trackLogThread("Enter:"+"onResponseCallback() in ItemSearchActivity");
                dismissProgress();

                ArrayList<ItemSerialNumber> serialNumberArrayList = new ArrayList<>();
                ArrayList<OrderItem> itemsArrayList = new ArrayList<>();

                if (responseData != null) {
                    try {
                        if (!TextUtils.isEmpty(responseData.getResponseData())) {
                            Document doc = parser.getDocumentElement(responseData.getResponseData());
                            // Each SerializedItem_v3 element becomes one OrderItem, and its
                            // ServiceSerialNumber children become that item's serial numbers.
                            itemsNodeList = doc.getElementsByTagName("SerializedItem_v3");

                            for (int i = 0; i < itemsNodeList.getLength(); i++) {
                                String serialNumber = "";
                                itemElement = (Element) itemsNodeList.item(i);
                                String item = parser.getValue(itemElement, "item");
                                String itemDescription = parser.getValue(itemElement, "itemDescription");

                                // The scratch list is cleared before each item, so it collects
                                // only that item's serial numbers before addAll appends them to
                                // the OrderItem.
                                serialNumberArrayList.clear();
                                OrderItem orderItem = new OrderItem();
                                orderItem.setItemName(item);
                                orderItem.setItemDescription(itemDescription);

                                serialNumbersNodeList = itemElement.getElementsByTagName("ServiceSerialNumber");
                                for (int j = 0; j < serialNumbersNodeList.getLength(); j++) {
                                    serialNumberElement = (Element) serialNumbersNodeList.item(j);
                                     serialNumber = parser.getValue(serialNumberElement,"serviceSerialNumber");

                                    ItemSerialNumber itemSerialNumber = new ItemSerialNumber(serialNumber);
                                    serialNumberArrayList.add(itemSerialNumber);
                                }
                                orderItem.getSerialNumberArrayList().addAll(serialNumberArrayList);
                                itemsArrayList.add(orderItem);
                            }

                            Utils.trackLogThread("items list size " + itemsArrayList.size());
                            ApplicationProperties.getInstance(CreateActivity.this).setItemsList(itemsArrayList);
                            // An empty item list shows the no-data toast instead of opening the
                            // picker. An empty response body does neither, and parse errors are
                            // only printed.
                            if (ApplicationProperties.getInstance(CreateActivity.this).getItemsList().size() > 0) {
                                Intent i = new Intent(CreateActivity.this, ItemSearchActivity.class);
                                Bundle extras = new Bundle();
                                // The current item code is passed as UserSelectedItem, and null is
                                // sent as an empty string.
                                extras.putString("UserSelectedItem", itemString != null ? itemString : "");
                                i.putExtras(extras);
                                startActivityForResult(i, ITEM_SEARCH_RESULT_CODE);
                            } else {
                                Utils.trackLogThread("no items found");
                                Toast.makeText(CreateActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A rejected token marks the item search for replay and starts a refresh;
            // onAuthenticationCompletedSuccessfully then repeats the search that searchType names.
            @Override
            public void onAuthorizationFailedCallback() {
                dismissProgress();
                FAILED_SCENARIO = "itemssearch";

                refreshAccessToken();
            }

            @Override
            public void onErrorCallback() {
                dismissProgress();
            }

            @Override
            public void onNullResponse() {
                dismissProgress();
            }
        });
    }

    /**
     * Searches by the typed serial number, trimmed and upper-cased, and feeds the same item picker
     * as searchItemCodes. Here the reply holds one SerializedServiceItem_V2 element per serial
     * number rather than one element per item.
     */
    private void searchSerialCodes(final String type) {
        searchType = type;
        String searchString = serialText.getText().toString().trim().toUpperCase();

        showProgress();
        parser = XMLParser.getInstance(this);
        NetworkAdapter adapter = new NetworkAdapter(this);
        adapter.apiRequest("serialsearch", parser.getItemSearchBody(type, searchString), new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData responseData) {
                Log.d("Enter:", "onResponseCallback() in ItemSearchActivity");
                dismissProgress();

                ArrayList<ItemSerialNumber> serialNumberArrayList = new ArrayList<>();
                ArrayList<OrderItem> itemsArrayList = new ArrayList<>();
                OrderItem orderItem = new OrderItem();

                if (responseData != null) {
                    try {
                        if (!TextUtils.isEmpty(responseData.getResponseData())) {
                            Document doc = parser.getDocumentElement(responseData.getResponseData());
                            itemsNodeList = doc.getElementsByTagName("SerializedServiceItem_V2");
                            String item = "";
                            // Consecutive elements with the same item value are merged: a repeat
                            // adds its serialNumber to the current OrderItem, and a new value
                            // starts a new OrderItem. Elements for A, A, B give two items, A with
                            // two serials and B with one. The grouping depends on order, so A, B,
                            // A gives three items.
                            for (int i = 0; i < itemsNodeList.getLength(); i++) {
                                String serialNumber = "";
                                itemElement = (Element) itemsNodeList.item(i);
                                if (item.equals(parser.getValue(itemElement, "item"))) {
                                    itemElement = (Element) itemsNodeList.item(i);
                                    serialNumber = parser.getValue(itemElement, "serialNumber");

                                    ItemSerialNumber itemSerialNumber = new ItemSerialNumber(serialNumber);
                                    orderItem.getSerialNumberArrayList().add(itemSerialNumber);
                                } else {
                                    // A null item value is stored as an empty string, so the
                                    // equals comparison with the next element has a non-null
                                    // receiver.
                                    item = parser.getValue(itemElement, "item") != null ? parser.getValue(itemElement, "item") : "";
                                    String itemDescription = parser.getValue(itemElement, "itemDescription");

                                    orderItem = new OrderItem();
                                    orderItem.setItemName(item);
                                    orderItem.setItemDescription(itemDescription);
                                    serialNumberArrayList.clear();

                                    serialNumber = parser.getValue(itemElement, "serialNumber");
                                    ItemSerialNumber itemSerialNumber = new ItemSerialNumber(serialNumber);
                                    orderItem.getSerialNumberArrayList().add(itemSerialNumber);

                                    itemsArrayList.add(orderItem);
                                }
                            }

                            Utils.trackLogThread("items list size " + itemsArrayList.size());
                            ApplicationProperties.getInstance(CreateActivity.this).setItemsList(itemsArrayList);
                            if (ApplicationProperties.getInstance(CreateActivity.this).getItemsList().size() > 0) {
                                Intent i = new Intent(CreateActivity.this, ItemSearchActivity.class);
                                Bundle extras = new Bundle();
                                extras.putString("UserSelectedItem", itemString != null ? itemString : "");
                                i.putExtras(extras);
                                startActivityForResult(i, ITEM_SEARCH_RESULT_CODE);
                            } else {
                                Utils.trackLogThread("no items found ");
                                Toast.makeText(CreateActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAuthorizationFailedCallback() {
                dismissProgress();

                // The scenario name is the same as for the item search; searchType, set to
                // "serial" above, is what makes the replay run the serial search.
                FAILED_SCENARIO = "itemssearch";
                refreshAccessToken();
            }

            @Override
            public void onErrorCallback() {
                dismissProgress();
            }

            @Override
            public void onNullResponse() {
                dismissProgress();
            }
        });

    }

    /**
     * Opens SerialNumbersActivity with the chosen item's serial numbers and the current serial as
     * UserSelectedSerial; the answer comes back under SERIAL_RESULT_CODE. It opens nothing when no
     * item is set or when the item has no serial numbers.
     */
    private void showSerialNumbersDialog() {
        try {

            if(item != null) {
                if (item.getSerialNumberArrayList().size() > 0) {
                    Intent i = new Intent(CreateActivity.this, SerialNumbersActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("UserSelectedSerial", serialString != null ? serialString : "");
                    extras.putParcelableArrayList("serialNumbers", item.getSerialNumberArrayList());
                    i.putExtras(extras);
                    startActivityForResult(i, SERIAL_RESULT_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index whose serial number equals checkedItem ignoring case, or 0 otherwise. The
     * "" prefix turns a null serial into the text "null", and a null checkedItem matches no entry,
     * so the result is 0.
     */
    private int getSerialNumberPosition(ArrayList<ItemSerialNumber> serialNumberArrayList) {
        for (int i = 0; i < serialNumberArrayList.size(); i++) {
            String serial = "" + serialNumberArrayList.get(i).getSerialNumber();
            if (serial.equalsIgnoreCase(checkedItem)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Validates and collects the form, then submits either directly or after a confirmation
     * dialog, depending on the stored show-checked setting. Subject and message must be non-blank
     * after trimming; otherwise only a toast is shown and nothing is sent.
     */
    private void createNewRequest() {
        subject = m_subject.getText().toString().trim();
        message = m_message.getText().toString().trim();
        soldToBP = m_soldToBP.getText().toString().trim();
        // These three are reset on every call so that a retry does not reuse values from an
        // earlier attempt.
        priority = "";
        itemCode = "";
        serialNumber = "";

        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.subjectMessageMandatory, Toast.LENGTH_SHORT).show();
        } else {
            if (selectedPriority != null) {
                // The priority is sent as its number in text form, so priority 3 becomes "3"; with
                // no urgency chosen it stays empty.
                priority = selectedPriority.getPriorityNumber() + "";
            }
            // The item code is taken untrimmed, while the serial number is trimmed and left empty
            // when the field is blank.
            itemCode = m_itemCode.getText().toString();
            if(!TextUtils.isEmpty(serialText.getText().toString().trim())) {
                serialNumber = serialText.getText().toString().trim();
            }


            // When the setting is on, only the dialog's confirm button sends the request; its
            // cancel button just closes the dialog.
            if (!SharedValues.getInstance(CreateActivity.this).isShowChecked()) {
                submitRequest(subject, message, priority, itemCode, serialNumber, soldToBP);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateActivity.this);
                builder.setTitle(R.string.confirmation);
                builder.setMessage(R.string.confirmCreateRequest);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener reads the fields at click time. They hold the values
                        // collected just above unless createNewRequest runs again before the
                        // click.
                        submitRequest(subject, message, priority, itemCode, serialNumber, soldToBP);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Sends the new request, reads the created CallID from the reply, and then either uploads the
     * pending attachments against that ID or finishes with RESULT_OK at once.
     */
    private void submitRequest(String subject, String message, String priority, String itemCode, String serialNumber, String soldToBP) {

        // Free-text fields go into the request body as typed: getNewRequestBody escapes every
        // user value once.
        final String finalSubject = subject;
        final String finalMessage = message;
        final String finalItemCode = itemCode;
        final String finalSerialNumber = serialNumber;
        final String finalSoldToBP = soldToBP;

        showProgress();
        AnalyticsService.getInstance().trackPageEvent(AnalyticsService.NEW_REQUEST_SUBMITTED_CLICKED);
        NetworkAdapter adapter = new NetworkAdapter(this);
        adapter.apiRequest("newget", XMLParser.getInstance(CreateActivity.this).getNewRequestBody(finalSubject, finalMessage, priority, finalItemCode, finalSerialNumber, finalSoldToBP, expectedProblem, expectedSolution), new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData responseData) {
                if (!TextUtils.isEmpty(responseData.getResponseData())) {
                    parser = XMLParser.getInstance(CreateActivity.this);

                    Document doc = parser.getDocumentElement(responseData.getResponseData());
                    doc.getElementsByTagName("callrequest_WT");
                    // Only the first Call element of the reply is used, and its CallID links every
                    // uploaded attachment to the new request.
                    Element element = (Element) doc.getElementsByTagName("Call").item(0);
                    final String callId = parser.getValue(element, "CallID");

                    Utils.trackLogThread("submitting call  and requesting attachments to IDM if any");
                    m_idmService = IDMApiUtil.getIDMService(CreateActivity.this);

                    // Uploads start from a new thread, one callAttachment per entry of the
                    // AttachmentsProperties list. Each enqueue returns at once, and the upload
                    // callbacks finish the activity once every entry has a counted response.
                    if (AttachmentsProperties.getINSTANCE().getAttachmentsList() != null
                            && AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
                        showProgress();
                        Thread t = new Thread(new Runnable() {
                            public void run() {

                                SharedValues.getInstance(CreateActivity.this)
                                        .getBaseURLIONGateWay().replace(":7443", "");

                                for (Attachment attachment : AttachmentsProperties.getINSTANCE().getAttachmentsList()) {

                                    callAttachment(callId,attachment.getBase64(),
                                            attachment.getFileName(), attachment.getFileType(),attachment.getFileSize());
                                }
                            }
                        });
                        t.start();
                    } else {
                        // Without attachments, the flags are cleared and the activity closes with
                        // RESULT_OK right away.
                        dismissProgress();
                        AttachmentsProperties.getINSTANCE().setAttach(false);
                        ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                } else {
                    // An empty reply only hides progress, and the form stays open for another try.
                    dismissProgress();
                }
            }

            @Override
            public void onAuthorizationFailedCallback() {
                // A rejected token marks the submission for replay. After the refresh,
                // createNewRequest runs again and may show the confirmation dialog a second time.
                dismissProgress();
                FAILED_SCENARIO = "newrequestcreation";
                refreshAccessToken();
            }

            @Override
            public void onErrorCallback() {
                Utils.trackLogThread("error call back");
                dismissProgress();
            }

            @Override
            public void onNullResponse() {
                Utils.trackLogThread("null response back");
                dismissProgress();
                // Only the submission offers to send logs on a null response; the two searches
                // just hide progress.
                showSendLogAlert();
            }
        });
    }

    /**
     * Asks AuthenticationManager for a new token using the stored refresh token, with this
     * activity as listener, so the outcome arrives in onAuthenticationCompletedSuccessfully or in
     * one of the failure callbacks.
     */
    public void refreshAccessToken() {

        SharedValues.getInstance(this).getClientID();
        SharedValues.getInstance(this).getClientSecret();
        SharedValues.getInstance(this).getBaseURL_authorization();
        SharedValues.getInstance(this).getCallBackURL();
        SharedValues.getInstance(this).getTenantId();

        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(CreateActivity.this);
        authenticationManager.requestForNewTokenFromRefreshToken(this, SharedValues.getInstance(this).getRefreshToken(), this);

        ApplicationProperties.getInstance(this).setIsAccessTokenExpired(false);

    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * Example: the item code "PU" hides the search button, and "PUM" shows it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() >= 3) {
            m_itemSearchButton.setVisibility(View.VISIBLE);
        } else {
            m_itemSearchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one IDM create document for a single file and enqueues its upload with the current
     * bearer token. The document carries three attributes: the entity type, the accounting entity
     * built from the stored company, and the call ID that ties the file to the request.
     */
    public void callAttachment(String callID, String content, String filename, String fileType,int fileSize) {
        Utils.trackLogThread("Upload attachments request to IDM");

        Item mainItem = new Item();
        Resrs resrs = new Resrs();
        Acl acl = new Acl();
        Attrs attrs = new Attrs();
        ArrayList<Attr> attrList = new ArrayList<>();
        ArrayList<Res> resList = new ArrayList<>();

        Attr objectType = new Attr("MDS_EntityType","MDS_EntityType",1,"InforCustomerCall");
        // The accounting entity is a fixed prefix followed by the company value read from
        // SharedValues.
        Attr entityName = new Attr("MDS_AccountingEntity", "MDS_AccountingEntity",1, "infor.ln."+ SharedValues.getInstance(CreateActivity.this).getCompany());
        Attr callRequestID = new Attr("MDS_id1","MDS_id1",1,callID);
        attrList.add(objectType);
        attrList.add(entityName);
        attrList.add(callRequestID);
        attrs.setAttr(attrList);

        // A single Res entry holds the base64 file content together with its name, type and size.
        Res res = new Res(content,filename,fileType,"",fileSize);
        resList.add(res);
        resrs.setRes(resList);

        // Every uploaded document gets the ACL named Public with this description.
        acl.setDesc("Open for all users to read and edit");
        acl.setName("Public");

        mainItem.setResrs(resrs);
        mainItem.setAcl(acl);
        mainItem.setEntityName("MDS_GenericDocument");
        mainItem.setAttrs(attrs);

        IDMCreate idmCreate = new IDMCreate();
        idmCreate.setItem(mainItem);


        Utils.trackLogThread("Attachments item :" + mainItem.toString());

        String contentValue = "application/json";
        Utils.trackLogThread("content value - " + contentValue);

        String url = "bc?%24checkout=false";
        Utils.trackLogThread("attachments upload URL " + url);

        // The access token is read on each call, so an upload repeated after a refresh sends the
        // new token.
        String auth = "Bearer " + SharedValues.getInstance(CreateActivity.this).getAccessToken();
        String accept = "application/json";
        String contentType = "application/json";
        // m_idmService must be set before this runs; submitRequest assigns it before it starts the
        // upload thread.
        Call<IdmMainDoc> requestCall = m_idmService.uploadDocs(
                auth, accept,
                contentType, idmCreate);

        requestCall.enqueue(new Callback<IdmMainDoc>() {
            @Override
            public void onResponse(Call<IdmMainDoc> requestCall, Response<IdmMainDoc> response) {

                // A 401 is not counted: the upload is sent again with a new token, and that
                // answer is counted as processed, successful or failed.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // On a new token, this same file is uploaded again, and a failed refresh only
                    // hides progress.
                    refreshAccessToken(new OnTokenRefresh() {
                        @Override
                        public void onTokenReceived() {
                            dismissProgress();
                            callAttachment(callID, content, filename, fileType,fileSize); //Re-call the service
                        }

                        @Override
                        public void onTokenReceiveFailed() {
                            dismissProgress();
                        }
                    });
                    return;
                }

                // Every response that is not a 401, whether successful or not, counts toward the
                // batch, and the batch completes when the count equals the attachments list size.
                // With 3 files, the third counted response closes the screen.
                Utils.trackLogThread("Total " + m_attachmentsCount + " processed of " + processedAttachmentsCount);
                processedAttachmentsCount = processedAttachmentsCount + 1;

                // A 403 only adds a log line; because it is not successful, it is then counted as
                // a failure below.
                if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    Utils.trackLogThread("Error :" + getString(R.string.forbiddenAccess_Attachments));
                }

                if (!response.isSuccessful()) {

                    Utils.trackLogThread("Total " + failedAttCount + " of " + processedAttachmentsCount + " is failed");
                    // The screen still closes with RESULT_OK when uploads fail, because the call
                    // request itself was created; failedCount then reports how many uploads
                    // failed.
                    failedAttCount = failedAttCount + 1;

                    if (processedAttachmentsCount == AttachmentsProperties.getINSTANCE().getAttachmentsList().size()){
                        CreateActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Counters and flags are reset before finishing, so the next batch
                                // starts from zero.
                                processedAttachmentsCount = 0;
                                AttachmentsProperties.getINSTANCE().setAttach(false);
                                ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
                                setResult(RESULT_OK, getIntent());
                                dismissProgress();
                                failedCount();
                                finish();
                            }
                        });
                    }
                } else {

                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.ATTACHMENTS_UPLOADED);
                        Utils.trackLogThread("Total " + m_attachmentsCount + " of " + processedAttachmentsCount + " is Success");
                        // Reaching the list size on the success branch closes the screen without a
                        // failure toast.
                        if (processedAttachmentsCount == AttachmentsProperties.getINSTANCE().getAttachmentsList().size()) {
                            CreateActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    processedAttachmentsCount = 0;
                                    AttachmentsProperties.getINSTANCE().setAttach(false);
                                    ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
                                    setResult(RESULT_OK, getIntent());
                                    dismissProgress();
                                    finish();
                                }
                            });
                    }
                }
            }

            @Override
            public void onFailure(Call<IdmMainDoc> requestCall, Throwable t) {
                // A transport failure counts as both processed and failed. With 2 files that both
                // fail, failedAttCount and the processed count both reach 2, so the screen closes
                // and the toast reads 2, the "of" string, 2, then the failure text.
                processedAttachmentsCount = processedAttachmentsCount + 1;

                failedAttCount = failedAttCount + 1;

                Utils.trackLog(failedAttCount + " of " + processedAttachmentsCount + " is failed");

                if (processedAttachmentsCount == AttachmentsProperties.getINSTANCE().getAttachmentsList().size()){

                    CreateActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            processedAttachmentsCount = 0;
                            AttachmentsProperties.getINSTANCE().setAttach(false);
                            ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
                            setResult(RESULT_OK, getIntent());
                            dismissProgress();
                            failedCount();
                            finish();

                        }
                    });
                }
                Utils.trackLogThread("IDM serviceCall failed : " + t.toString());

                // IOException covers network problems; any other throwable is logged as a problem
                // with the objects.
                if (t instanceof IOException) {
                    Utils.trackLogThread("Failure ResponseData : IO Exception");

                } else {
                    Utils.trackLogThread("Failure ResponseData: Issue with objects");
                }
            }
        });
    }
    /**
     * Shows one toast with the failure count and the size of the attachments list, then resets the
     * count; with no failures it shows nothing.
     */
    private void failedCount() {

        if(failedAttCount > 0)
        {
            String failedMessage = failedAttCount + " " + getString(R.string.ofString) +
                    " " + AttachmentsProperties.getINSTANCE().getAttachmentsList().size() + " " + getString(R.string.attachFailedToUpload);
            failedAttCount = 0;
            Toast.makeText(this, failedMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back is handled like cancel: the create flag is cleared and RESULT_CANCELED is returned,
     * without calling the superclass.
     */
    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:Back");
        ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
        setResult(RESULT_CANCELED, getIntent());
        finish();

    }

    /**
     * Saves the refreshed tokens before repeating the step named by FAILED_SCENARIO. Every branch
     * clears the name, so a later refresh repeats nothing unless a new failure sets it again.
     */
    @Override
    public void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String idToken,
                                                      String refreshToken) {

        //Save tokens to local
        SharedValues.getInstance(this).saveToken(accessToken, idToken, refreshToken);

        Utils.trackLogThread("failed scenario");
        switch(FAILED_SCENARIO){
            case "itemssearch":
                // searchType is written by both searches, so a retry repeats the search that
                // failed.
                if(searchType.equalsIgnoreCase("item")) {
                    searchItemCodes("item");
                }else if(searchType.equalsIgnoreCase("serial")){
                    searchSerialCodes("serial");
                }
                FAILED_SCENARIO = "";
                break;
            // The whole submission path runs again, including validation and any confirmation
            // dialog.
            case "newrequestcreation":
                createNewRequest();
                FAILED_SCENARIO = "";
                break;
            // Any other value, including the empty string, repeats nothing.
            default:
                FAILED_SCENARIO = "";
                break;
        }
    }

    /**
     * A failed or cancelled refresh only hides progress. FAILED_SCENARIO keeps its value until the
     * next successful refresh replays it.
     */
    @Override
    public void onAuthenticationFailedWithError(Context context, String error) {
        Utils.trackLogThread("onAuthenticationFailedWithError :" + error);
        dismissProgress();
    }

    @Override
    public void onAuthenticationCancelled(Context context) {
        Utils.trackLogThread("onAuthenticationCancelled :");
        dismissProgress();
    }

    @Override
    public void onAuthenticationCancelled(Context context, String error) {
        Utils.trackLogThread("onAuthenticationCancelled :" + error);
        dismissProgress();
    }

    /**
     * Lets the authentication flow drive this screen's progress indicator.
     */
    @Override
    public void onProgress(boolean inProgress) {
        if (inProgress) {
            showProgress();
        } else {
            dismissProgress();
        }
    }
}
