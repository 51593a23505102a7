/*
 * Collects an item code, either typed or picked from a server search by item or serial number, and
 * starts a diagnostic tree for it. Both searches post an XML body through NetworkAdapter and parse
 * the XML reply into OrderItem objects. They store that list in ApplicationProperties and open
 * ItemSearchActivity so the user can choose; the choice comes back through onActivityResult and
 * fills the item field. Start clears the shared Questions and Answers singletons, fetches the tree
 * and shows its first question in a fragment that covers the input layout. fragmentCount and
 * dtinput_main_relative are shared with the fragments, which decrement the count when detached and
 * show the layout again once it reaches zero.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.branerix.ln.callrequests.AnalyticsService;
import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Answers;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Question;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Questions;
import com.branerix.ln.callrequests.datamodels.ItemSerialNumber;
import com.branerix.ln.callrequests.datamodels.OrderItem;
import com.branerix.ln.callrequests.httphelper.NetworkAdapter;
import com.branerix.ln.callrequests.httphelper.OnNetworkResponse;
import com.branerix.ln.callrequests.httphelper.ResponseData;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as the click listener for the input widgets and as the TextWatcher of the item field; the
 * serial field uses the separate serialTextWatcher below.
 */
public class DTInputActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    protected int fragmentCount = 0; //to manage input screen
    protected RelativeLayout dtinput_main_relative; //to manage invisibility of input layout when other fragments added to back stack

    /**
     * Fields to manage item selection
     **/
    private EditText m_itemCode;
    /**
     * Public so ExpectationFragment can read it and pass it on to CreateActivity. It is set when a
     * search result is chosen and again from the field text when Start is pressed.
     */
    public String m_itemCodeFromExpectation;
    private ImageButton m_itemSearchButton;
    private ImageButton mSerialSearch;
    private TextView serialText;
    private Button m_start;
    /**
     * Request code shared by both searches, so onActivityResult handles an item pick and a serial
     * pick the same way.
     */
    private static final int ITEM_SEARCH_RESULT_CODE = 200;
    private ArrayList<OrderItem> itemArrayList = new ArrayList<>();
    private String itemCode, itemString;
    private String serialNumber;
    /**
     * Scratch values for the XML loops inside the response callbacks, kept as fields and
     * overwritten on each response.
     */
    private NodeList serialNumbersNodeList, itemsNodeList;
    private Element serialNumberElement, itemElement;
    /**
     * Set at the start of each search and read inside that search's response callback to parse the
     * reply.
     */
    private XMLParser parser;
    private String searchType = "";
    /**
     * Filled only from a successful ItemSearchActivity result; item holds the chosen OrderItem and
     * itemString holds its name.
     */
    private boolean isItemSelected = false;
    private OrderItem item;
    /**
     * Set to the first question of the tree once the diagnostics response has been parsed.
     */
    private Question currentQuestion = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dt_input);
        Utils.trackLogThread("DTInputActivity Created");
        getSupportActionBar().setTitle(getString(R.string.diagnosticsTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AnalyticsService.getInstance().trackPage(AnalyticsService.DIAGNOSTIC_TREE_PAGE, getLifecycle());

        m_itemCode = (EditText) findViewById(R.id.dtInputActivity_editText_itemCode);
        m_itemSearchButton = (ImageButton) findViewById(R.id.dtInputActivity_imageButton_search_item);
        m_start = (Button) findViewById(R.id.dtInputActivity_startButton);
        dtinput_main_relative = (RelativeLayout) findViewById(R.id.dtinput_main_relative);
        mSerialSearch = (ImageButton) findViewById(R.id.dtInputActivity_imageButton_search_serial);
        serialText = (EditText) findViewById(R.id.dtInputActivity_serial_number_edittext);

        // The serial search button only appears once this field holds three or more characters.
        serialText.addTextChangedListener(serialTextWatcher);
        serialText.setOnClickListener(this);
        // On ACTION_DOWN the press is routed to the activity's onClick. Returning false lets the
        // EditText still handle the touch for focus and cursor placement.
        serialText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    serialText.callOnClick();
                }
                return false;
            }
        });
        // These locals share names with fields of this class but are used here only to set the two
        // hints.
        TextInputLayout itemCode = findViewById(R.id.dtInputActivity_itemCodeTextInputLayout);
        TextInputLayout serialNumber = findViewById(R.id.dtInputActivity_serialNumberTextInputLayout);
        itemCode.setHint(getString(R.string.itemCode));
        serialNumber.setHint(getString(R.string.serialNumber));
        // Both search buttons start hidden and are shown by the text watchers once the matching
        // field reaches three characters.
        m_itemSearchButton.setVisibility(View.GONE);
        mSerialSearch.setVisibility(View.GONE);

        m_itemCode.setOnClickListener(this);
        m_itemSearchButton.setOnClickListener(this);
        m_itemCode.addTextChangedListener(this);
        m_start.setOnClickListener(this);
        mSerialSearch.setOnClickListener(this);


        // Unlike the serial field, this calls callOnClick for every touch event (down, move and
        // up), not only for ACTION_DOWN. Returning false keeps normal text editing.
        m_itemCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_itemCode.callOnClick();
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back. The method returns true for every menu item, so items
        // other than home are also reported as handled.
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked:" + "home");
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dtInputActivity_imageButton_search_item:
                Utils.trackLogThread("Clicked:" + "dtActivity_imageButton_search");
                searchItemCodes("item");
                break;
            case R.id.dtInputActivity_imageButton_search_serial:
                Utils.trackLogThread("Clcked:" + "serialNumberLayout");
                searchSerialCodes("serial");
                break;
            case R.id.dtInputActivity_startButton:
                Utils.trackLogThread("Clicked:" + "Start Diagnostics button");
                // Only an empty field is rejected here; the text is not trimmed, so it is sent to
                // the server as typed.
                if (m_itemCode.getText().toString().isEmpty()) {
                    Toast.makeText(this, getString(R.string.selectItem), Toast.LENGTH_SHORT).show();
                } else {
                    m_itemCodeFromExpectation = m_itemCode.getText().toString();
                    Questions.getINSTANCE().getQuestionList().clear(); //to remove previous item questions
                    Answers.getINSTANCE().getAnswerList().clear();
                    // The clearing above has to happen first, because the response handler in
                    // startDiagnostics takes index 0 of the question list as the start of this
                    // tree.
                    startDiagnostics();
                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.DIAGNOSTIC_TREE_STARTED);
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: "AB" keeps the item search button hidden, and typing a third character such as
        // "ABC" shows it.
        if (s.length() >= 3) {
            m_itemSearchButton.setVisibility(View.VISIBLE);
        } else {
            m_itemSearchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fields change only for RESULT_OK on ITEM_SEARCH_RESULT_CODE with isItemSelected true
        // in the extras. Any other result leaves them as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == ITEM_SEARCH_RESULT_CODE) {
                Utils.trackLogThread("activity callback for item search");
                try {
                    if (data != null) {
                        if (data.getBooleanExtra("isItemSelected", false)) {
                            isItemSelected = true;
                            item = data.getParcelableExtra("item");
                            // The chosen item's name replaces the typed text, and setSelection
                            // moves the cursor to its end, for example position 6 for "AB1234".
                            this.itemString = this.item.getItemName();

                            m_itemCode.setText(this.itemString);
                            m_itemCode.setSelection(this.itemString.length());
                            m_itemCodeFromExpectation = String.valueOf(this.itemString);

                            //clear the serial number field
                            serialText.setText("");
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the extras is only printed, and any fields already
                    // assigned before the failure stay assigned.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Searches the server by the trimmed, upper-cased item text, so " ab12 " is sent as "AB12". On
     * a non-empty result it opens ItemSearchActivity for a choice.
     */
    private void searchItemCodes(String type) {
        searchType = type;
        // The button only shows at three or more characters, so this text normally holds at least
        // three characters before trimming.
        String serialOrItemNumber = m_itemCode.getText().toString().trim().toUpperCase();

        showProgress();

        parser = XMLParser.getInstance(DTInputActivity.this);
        String body = parser.getItemSearchBody(type, serialOrItemNumber);
        NetworkAdapter networkAdapter = new NetworkAdapter(DTInputActivity.this);
        networkAdapter.apiRequest("itemsearch", body, new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData data) {

                Utils.trackLogThread("ItemSearch response  " + data.getResponseCode());
                dismissProgress();
                // Each response builds a new list, so results from earlier searches are never
                // mixed in.
                ArrayList<OrderItem> showItemsList = new ArrayList<>();
                ArrayList<ItemSerialNumber> serialNumberArrayList = new ArrayList<>();
                if (data != null) {
                    try {
                        if (!TextUtils.isEmpty(data.getResponseData())) {
                            Document doc = parser.getDocumentElement(data.getResponseData());
                            // Each SerializedItem_v3 element becomes one OrderItem, and the
                            // ServiceSerialNumber elements nested inside it supply that item's
                            // serial numbers.
                            itemsNodeList = doc.getElementsByTagName("SerializedItem_v3");

                            for (int i = 0; i < itemsNodeList.getLength(); i++) {
                                itemElement = (Element) itemsNodeList.item(i);
                                String itemCode, itemDescription;

                                itemCode = parser.getValue(itemElement, "item");
                                itemDescription = parser.getValue(itemElement, "itemDescription");

                                // The scratch list is shared across items, so it is cleared for
                                // each item and copied into the item's own list with addAll.
                                // Example: item A with serials s1 and s2 followed by item B with
                                // s3 gives A two serials and B one.
                                serialNumberArrayList.clear();
                                OrderItem item = new OrderItem();
                                item.setItemName(itemCode);
                                item.setItemDescription(itemDescription);

                                serialNumbersNodeList = itemElement.getElementsByTagName("ServiceSerialNumber");
                                for (int j = 0; j < serialNumbersNodeList.getLength(); j++) {
                                    serialNumberElement = (Element) serialNumbersNodeList.item(j);

                                    String serialNumberValue;
                                    serialNumberValue = parser.getValue(serialNumberElement, "serviceSerialNumber");
                                    ItemSerialNumber serialNumber = new ItemSerialNumber(serialNumberValue);
                                    serialNumberArrayList.add(serialNumber);
                                }

                                item.getSerialNumberArrayList().addAll(serialNumberArrayList);
                                showItemsList.add(item);
                            }
                            Utils.trackLogThread("list of items searched  count   " + showItemsList.size());
                            // The results travel through ApplicationProperties rather than the
                            // intent; only the previous selection's name goes into the extras.
                            ApplicationProperties.getInstance(DTInputActivity.this).setItemsList(showItemsList);
                            if (ApplicationProperties.getInstance(DTInputActivity.this).getItemsList().size() > 0) {
                                Intent in = new Intent(DTInputActivity.this, ItemSearchActivity.class);
                                Bundle extras = new Bundle();
                                // itemString is the name from the last successful pick, or an
                                // empty string if nothing has been chosen yet.
                                extras.putString("UserSelectedItem", itemString != null ? itemString : "");
                                in.putExtras(extras);
                                startActivityForResult(in, ITEM_SEARCH_RESULT_CODE);
                            } else {
                                Utils.trackLogThread("items list is empty");
                                Toast.makeText(DTInputActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                            }

                        }
                    } catch (Exception ex) {
                        // A parse failure is only printed, so the user sees neither the picker nor
                        // a toast.
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onAuthorizationFailedCallback() {
                dismissProgress();
                // After a token refresh the whole search runs again, which re-reads the field,
                // shows progress again and sends a new request.
                refreshAccessToken(new OnTokenRefresh() {
                    @Override
                    public void onTokenReceived() {
                        searchItemCodes("item");
                    }

                    @Override
                    public void onTokenReceiveFailed() {
                        dismissProgress();
                    }
                });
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
     * Works like searchItemCodes, but it searches by serial number and trims the text without
     * upper-casing it. The whole setup is wrapped in a try block, so a failure while building the
     * request is only printed.
     */
    private void searchSerialCodes(String type) {
        try {
            String searchString = this.serialText.getText().toString().trim();
            showProgress();
            parser = XMLParser.getInstance(DTInputActivity.this);
            String body = parser.getItemSearchBody(type, searchString);
            NetworkAdapter networkAdapter = new NetworkAdapter(DTInputActivity.this);
            networkAdapter.apiRequest("serialsearch", body, new OnNetworkResponse() {
                @Override
                public void onResponseCallback(ResponseData data) {
                    Utils.trackLogThread("ItemSearch response  " + data.getResponseCode());
                    dismissProgress();
                    ArrayList<OrderItem> itemArrayList = new ArrayList<>();
                    ArrayList<ItemSerialNumber> serialNumberArrayList = new ArrayList<>();
                    OrderItem item = new OrderItem();
                    if (data != null) {
                        try {
                            if (!TextUtils.isEmpty(data.getResponseData())) {
                                Document doc = parser.getDocumentElement(data.getResponseData());
                                // Each SerializedServiceItem_V2 row is one item and serial pair,
                                // and consecutive rows with the same item code are merged into one
                                // OrderItem.
                                itemsNodeList = doc.getElementsByTagName("SerializedServiceItem_V2");
                                String itemCode = "", serialNumber = "", prevItem = "", itemDescription = "";

                                for (int i = 0; i < itemsNodeList.getLength(); i++) {
                                    itemElement = (Element) itemsNodeList.item(i);

                                    // Example: rows (A,s1), (A,s2), (B,s3) give A with [s1, s2]
                                    // and B with [s3]. Only adjacent rows merge, so (A,s1),
                                    // (B,s2), (A,s3) give three separate items.
                                    if (prevItem.equals(parser.getValue(itemElement, "item"))) {
                                        itemElement = (Element) itemsNodeList.item(i);
                                        serialNumber = parser.getValue(itemElement, "serialNumber");

                                        ItemSerialNumber serialNumber_obj = new ItemSerialNumber(serialNumber);
                                        item.getSerialNumberArrayList().add(serialNumber_obj);
                                        continue;
                                    } else {
                                        // A missing item value becomes an empty string, so
                                        // prevItem never holds null and the equals check above
                                        // cannot throw.
                                        if (parser.getValue(itemElement, "item") != null) {
                                            itemCode = parser.getValue(itemElement, "item");
                                        } else {
                                            itemCode = "";
                                        }
                                        itemDescription = parser.getValue(itemElement, "itemDescription");
                                    }

                                    // A new item starts with the serial number from its own row;
                                    // later adjacent rows append to it through the branch above.
                                    item = new OrderItem();
                                    item.setItemName(itemCode);
                                    item.setItemDescription(itemDescription);
                                    serialNumberArrayList.clear();

                                    serialNumber = parser.getValue(itemElement, "serialNumber");

                                    ItemSerialNumber s = new ItemSerialNumber(serialNumber);
                                    item.getSerialNumberArrayList().add(s);

                                    itemArrayList.add(item);
                                    // Remembers the code just added so that the next row can be
                                    // checked for the same item.
                                    prevItem = itemCode;
                                }
                                Utils.trackLogThread("list of item searched  count   " + itemArrayList.size());
                                // The picker is opened the same way as in the item search, with
                                // the grouped list published through ApplicationProperties.
                                ApplicationProperties.getInstance(DTInputActivity.this).setItemsList(itemArrayList);
                                if (ApplicationProperties.getInstance(DTInputActivity.this).getItemsList().size() > 0) {
                                    Intent in = new Intent(DTInputActivity.this, ItemSearchActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("UserSelectedItem", itemString != null ? itemString : "");
                                    in.putExtras(extras);
                                    startActivityForResult(in, ITEM_SEARCH_RESULT_CODE);
                                } else {
                                    Utils.trackLogThread("items list is empty");
                                    Toast.makeText(DTInputActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAuthorizationFailedCallback() {
                    dismissProgress();
                    refreshAccessToken(new OnTokenRefresh() {
                        @Override
                        public void onTokenReceived() {
                            // The retry uses "serial" again and re-reads the serial field.
                            searchSerialCodes("serial");
                        }

                        @Override
                        public void onTokenReceiveFailed() {
                            dismissProgress();
                        }
                    });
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the diagnostic tree for the current item field text. On success it opens a
     * QuestionFragment with the first question, and on a null response it offers to send logs.
     */
    private void startDiagnostics() {
        try {
            showProgress();
            NetworkAdapter networkAdapter = new NetworkAdapter(DTInputActivity.this);
            networkAdapter.apiRequest("diagnostics", XMLParser.getInstance(DTInputActivity.this).getDiagnosticTree(m_itemCode.getText().toString()), new OnNetworkResponse() {
                @Override
                public void onResponseCallback(ResponseData data) {
                    Utils.trackLogThread("diagnostics tree response  ");
                    // The diagnostic-service flag is set for every response that reaches this
                    // callback, before the data or the question list is checked.
                    ApplicationProperties.getInstance(DTInputActivity.this).setDiagnosticService(true);
                    dismissProgress();
                    if (data != null) {
                        Document doc = XMLParser.getInstance(DTInputActivity.this)
                                .getDocumentElement(data.getResponseData());
                        // Fills the Questions singleton from the response. onClick emptied it
                        // beforehand, so index 0 below is the first question of this tree.
                        XMLParser.getInstance(DTInputActivity.this).getDataFromDiagnosticTree(doc);
                        // A tree without questions has nothing to show.
                        if (Questions.getINSTANCE().getQuestionList().isEmpty()) {
                            Toast.makeText(DTInputActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                            return;
                        }

                        Bundle bundle = new Bundle();
                        QuestionFragment questionFragment;
                        currentQuestion = Questions.getINSTANCE().getQuestionList().get(0);
                        // The first question is passed to the fragment under the key "data"; the
                        // tag "one" names both the back stack entry and the fragment.
                        bundle.putSerializable("data", currentQuestion);
                        questionFragment = new QuestionFragment();
                        questionFragment.setArguments(bundle);
                        addFragment(questionFragment, true, "one");

                    }
                }

                @Override
                public void onAuthorizationFailedCallback() {
                    dismissProgress();
                    refreshAccessToken(new OnTokenRefresh() {
                        @Override
                        public void onTokenReceived() {
                            // After a token refresh the request is rebuilt from the item field as
                            // it is at that moment.
                            startDiagnostics();
                        }

                        @Override
                        public void onTokenReceiveFailed() {
                            dismissProgress();
                        }
                    });
                }

                @Override
                public void onErrorCallback() {
                    Utils.trackLogThread("");
                    dismissProgress();
                }

                @Override
                public void onNullResponse() {
                    dismissProgress();
                    // Only the null-response path offers to send logs; the other failure callbacks
                    // just dismiss the progress indicator.
                    showSendLogAlert();
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request still dismisses the progress
            // indicator, so it is not left showing.
            dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * TextWatcher to watch serialNumber field
     */
    TextWatcher serialTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() >= 3) {
                mSerialSearch.setVisibility(View.VISIBLE);
            } else {
                mSerialSearch.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Replaces whatever is in container_frame_back, hides the input layout and counts the
     * fragment. The detaching fragment reverses the count and shows the layout again when it
     * returns to zero.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack, String id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(id);
        }

        transaction.replace(R.id.container_frame_back, fragment, id);
        dtinput_main_relative.setVisibility(View.GONE);
        // Committing with state loss allowed lets this run from a network callback after the
        // activity state has been saved, but such a transaction may be lost if the activity is
        // restored.
        transaction.commitAllowingStateLoss();
        fragmentCount++;
    }

    /**
     * Lets the fragments close the host activity.
     */
    public void finishDTInputActivity() {
        finish();
    }
}
