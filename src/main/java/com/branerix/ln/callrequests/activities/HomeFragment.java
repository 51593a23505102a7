/*
 * Shows a month's call requests in a list, newest first, and lets the user filter them, chart
 * them, change the month, refresh, create a new request, open one, or start the diagnostic tree.
 * Each fetch is sent through NetworkAdapter with a body built by XMLParser, and the reply returns
 * through this fragment's OnNetworkResponse methods. The getcallrequests reply is parsed on a
 * worker thread, and the list is then rebuilt on the UI thread. Month, year, company override and
 * the loaded list are kept in the ApplicationProperties singleton, while the status and priority
 * filters are fields here that every new fetch resets. Tapping a request queries the document
 * service for its attachments, stores them in AttachmentsProperties and then opens
 * SingleItemActivity; results from child screens come back through onActivityResult by request
 * code.
 */
package com.branerix.ln.callrequests.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.branerix.ln.callrequests.AnalyticsService;
import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.adapters.CustomListAdapter;
import com.branerix.ln.callrequests.datamodels.Attachment;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.CallRequest;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.IDMSearchQuery;
import com.branerix.ln.callrequests.datamodels.IdmMainDoc;
import com.branerix.ln.callrequests.datamodels.Queries;
import com.branerix.ln.callrequests.datamodels.Query;
import com.branerix.ln.callrequests.datamodels.UserData;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the click, item-click and network-response listener, so all buttons, list
 * taps and NetworkAdapter replies are handled by the methods below.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, OnNetworkResponse, AdapterView.OnItemClickListener {

    /**
     * Request code 10 (create) is a literal here; it must match its case in onActivityResult.
     */
    private final int FILTER_RESULT_CODE = 100;
    private static final int REQUEST_CODE_ANALYTICS = 999;
    /**
     * Request code for SingleItemActivity. It is used both for the direct offline launch and for
     * the launch after the attachment query, and an OK result marks the tapped request as
     * accepted.
     */
    private static final int SINGLE_ITEM_REQUEST_CODE = 1001;
    Button m_createNew;
    ImageButton m_chartButton, m_previousMonth, m_nextMonth, m_filterButton, m_refreshButton, m_diagnosticTreeButton;
    ListView m_list;
    TextView m_monthTextView, m_noRequestTextView;
    Resources res;
    CustomListAdapter m_adapter;
    XMLParser xmlParser;
    /**
     * Set only by filterRequests; refresh, month changes, a new response and the create result
     * clear it. The chart button uses it to choose which size check to apply.
     */
    boolean isFromFilter = false;
    /**
     * Static, so every instance shares it. It is set to "serord" before each list fetch and to
     * "fetch" after an attachment 401, and it is cleared once a token refresh succeeds.
     */
    private static String FAILED_SCENARIO = "";
    private static final String END_POINT_GET_CALL_ARRAY = "getcallrequests", END_POINT_USER_INFO = "getuserinfo";
    /**
     * Static tag of the request last sent. onResponseCallback switches on it, so it must be
     * assigned before apiRequest is called.
     */
    private static String END_POINT = "";
    private ArrayList<CallArray> tempCallList;
    private ArrayList<CallRequest> tempOrderList;
    /**
     * An empty string here and -1 in selectedPriority mean "no filter". Both values are sent to
     * FilterRequestActivity and read back from its result.
     */
    private String selectedStatus = "";
    private int selectedPriority = -1;
    private boolean isUserAdded = false, fromLogout = false;
    private AdapterView<?> parent;
    private int position;
    private CallRequestPriority selectedHigh = null, selectedMedium = null;
    private int adapterTappedPosition;
    private AdapterView<?> adapterParent;
    /**
     * The request last tapped in the list, kept so that an OK result from SingleItemActivity can
     * change its status in place.
     */
    private CallArray callArray;
    private UserData mUserData;
    private MainActivity mainActivity;
    private IDMApiService idmService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Caches the host as MainActivity, so any other host fails this cast, and then starts the
     * first fetch. getCallRequests needs xmlParser, which initViews sets during onViewCreated; the
     * fragment lifecycle runs that earlier.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        AnalyticsService.getInstance().trackPage(AnalyticsService.HOME_PAGE, getLifecycle());
        AnalyticsService.getInstance().trackPageEvent(AnalyticsService.HOME_PAGE_LAUNCH);
        getCallRequests();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds every view by id before initViews adds listeners to them, because initViews
        // dereferences each one.
        super.onViewCreated(view, savedInstanceState);

        m_createNew = (Button) view.findViewById(R.id.mainActivity_button_newRequest);
        m_chartButton = (ImageButton) view.findViewById(R.id.mainActivity_imageButton_chart);
        m_previousMonth = (ImageButton) view.findViewById(R.id.mainActivity_imageButton_previousMonth);
        m_nextMonth = (ImageButton) view.findViewById(R.id.mainActivity_imageButton_nextMonth);
        m_filterButton = (ImageButton) view.findViewById(R.id.mainActivity_imageButton_filter);
        m_refreshButton = (ImageButton) view.findViewById(R.id.mainActivity_imageButton_refresh);
        m_diagnosticTreeButton = (ImageButton) view.findViewById(R.id.mainActivity_imageButton_tree);
        m_monthTextView = (TextView) view.findViewById(R.id.mainActivity_textView_month);
        m_noRequestTextView = (TextView) view.findViewById(R.id.mainActivity_textView_noRequests);
        m_list = (ListView) view.findViewById(R.id.mainActivity_listView_callRequestList);
        initViews();
    }

    /**
     * Prepares shared state for a fresh screen: the initial-data flag is on, the company override
     * is cleared, the year is 0 and the month label is set from 0. It then registers this fragment
     * on the list and on all seven buttons.
     */
    private void initViews() {
        ApplicationProperties.getInstance(mainActivity).setInitialDataSet(true);
        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
        isFromFilter = false;
        xmlParser = XMLParser.getInstance(mainActivity);
        res = getResources();
        m_monthTextView.setText(Utils.getMonthNameFromNumber(0));
        ApplicationProperties.getInstance(mainActivity).setYear(0);
        m_list.setOnItemClickListener(this);
        m_chartButton.setOnClickListener(this);
        m_previousMonth.setOnClickListener(this);
        m_nextMonth.setOnClickListener(this);
        m_filterButton.setOnClickListener(this);
        m_refreshButton.setOnClickListener(this);
        m_diagnosticTreeButton.setOnClickListener(this);
        m_createNew.setOnClickListener(this);
    }

    /**
     * Without network it only shows an alert whose button does nothing, so no request is sent and
     * no progress is shown. With network it shows progress, sends the "newget" action with the
     * body from XMLParser, and leaves progress to be dismissed by the response or failure
     * callbacks.
     */
    public void getCallRequests() {
        try {
            if (!Utils.isNetworkAvailable(mainActivity)) {
                mainActivity.showAlert(mainActivity, "",
                        getString(R.string.networkConnectionError), getString(R.string.ok), null,
                        new BaseActivity.AlertDialogClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isYesButton) {
                            }
                        });
            } else {
                mainActivity.showProgress();
                // The endpoint tag and failure scenario are set before sending, because the reply
                // and auth-failure callbacks read these statics to decide what to do.
                END_POINT = END_POINT_GET_CALL_ARRAY;
                FAILED_SCENARIO = "serord";
                new NetworkAdapter(mainActivity).apiRequest("newget", xmlParser.getCallRequestBody(), this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties both the shared list in ApplicationProperties and the adapter's data. It does
     * nothing before the first response has created an adapter.
     */
    public void clearAdapter() {
        try {
            if (m_adapter != null) {
                ApplicationProperties.getInstance(mainActivity).getCallArray().clear();
                m_adapter.clearData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the current adapter so that item changes made while paused, such as an accepted
     * status, show up. It highlights the home tab when the "bundleExtra" argument equals
     * "bundleCallRequestList", ignoring case, and resets the title when the host is a
     * MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Utils.trackLogThread("onResume called");

            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }

            if (mainActivity != null) {
                if (getArguments().getString("bundleExtra").equalsIgnoreCase("bundleCallRequestList")) {
                    mainActivity.setHomeTextColor();
                }
            }
            if (getActivity() instanceof MainActivity) {
                mainActivity = ((MainActivity) getActivity());
                mainActivity.setTitle(R.string.appName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by onResponseCallback. It parses the reply, stores it in
     * ApplicationProperties, clears the initial-data flag, the company override, the stored
     * priority and the local filters, and sorts newest first. UI work is posted back to the main
     * thread: the month label, a new adapter, list-or-empty visibility and dismissal of progress.
     */
    private void updateList(ResponseData responseData) {
        try {
            final String response = responseData.getResponseData();
            if (response != null) {
                // Only this exact body is treated as unauthorized here. Any other text goes to the
                // parser, and parse errors end in the catch below.
                if (response.equals("{\"error\":\"Unauthorized\"}")) {
                    return;
                }
                final ArrayList<CallArray> callArrays = xmlParser.getCallArray(response);

                Utils.trackLogThread("callArrays list - " + callArrays.size());
                ApplicationProperties.getInstance(mainActivity).setCallArray(callArrays);
                ApplicationProperties.getInstance(mainActivity).setInitialDataSet(false);
                ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
                ApplicationProperties.getInstance(mainActivity).setPriorityFromRes(-1);
                selectedStatus = "";
                selectedPriority = -1;
                isFromFilter = false;
                // The list is sorted after being stored, and the adapter built below receives this
                // same sorted list.
                sortListByDate(callArrays);
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_monthTextView.setText(Utils.getMonthNameFromNumber(
                                ApplicationProperties.getInstance(mainActivity).getMonth()));
                        // A new adapter is built for every reply, even an empty one, so m_adapter
                        // is non-null after the first response. It is only attached to the
                        // ListView when there are rows.
                        m_adapter = new CustomListAdapter(mainActivity, callArrays, res, mainActivity);
                        if (callArrays.size() > 0) {
                            m_list.setAdapter(m_adapter);
                            m_noRequestTextView.setVisibility(View.GONE);
                            m_list.setVisibility(View.VISIBLE);
                        } else {
                            m_noRequestTextView.setVisibility(View.VISIBLE);
                            m_list.setVisibility(View.GONE);
                        }
                        mainActivity.dismissProgress();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The comparator compares right to left, so dates sort in descending order: items created on
     * the 3rd, 9th and 5th end up as 9th, 5th, 3rd. If a date cannot be compared and the
     * comparator throws, the exception is printed here and updateList carries on.
     */
    private void sortListByDate(ArrayList<CallArray> callArrays) {
        try {
            Collections.sort(callArrays, new Comparator<CallArray>() {
                @Override
                public int compare(CallArray left, CallArray right) {
                    return Utils.getDateForString(right.getCreatedDate()).compareTo(Utils.getDateForString(left.getCreatedDate()));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code the child screen was started with. The settings and
        // create cases also check resultCode; the filter case only checks for data.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                // After a request is created with OK, filters, month, year, priority and company
                // override are all reset, and the list is fetched again. A cancelled create
                // changes nothing.
                case 10: {
                    Utils.trackLogThread("callback for Create Activity");
                    if (resultCode == Activity.RESULT_OK) {
                        selectedStatus = "";
                        selectedPriority = -1;
                        ApplicationProperties.getInstance(mainActivity).setMonth(0);
                        ApplicationProperties.getInstance(mainActivity).setYear(0);
                        ApplicationProperties.getInstance(mainActivity).setPriorityFromRes(-1);
                        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
                        getCallRequests();
                    }
                }
                break;
                // Takes the chosen priority (default -1) and status from the returned intent and
                // re-filters the list already loaded, without a network call.
                case FILTER_RESULT_CODE: {
                    Utils.trackLogThread("callback for filter settings");
                    if (data != null) {
                        selectedPriority = data.getIntExtra("selectedPriority", -1);
                        selectedStatus = data.getStringExtra("selectedStatus");
                        filterRequests();
                    }
                }
                break;
                // The company override is always cleared first. It is replaced and the list
                // refetched only when the result is OK and carries a "company" extra, and the
                // data-changed flag is cleared on any OK result.
                case BaseActivity.REQUEST_CODE_SETTINGS: {
                    Utils.trackLogThread("callback for  settings activity");
                    ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null && data.hasExtra("company")) {
                            ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(data.getStringExtra("company"));
                            ApplicationProperties.getInstance(mainActivity).setInitialDataSet(true);
                            getCallRequests();
                        }
                        ApplicationProperties.getInstance(mainActivity).setDataChanged(false);
                    }
                }
                break;
                // On OK, the request last tapped is given the accept status string from resources
                // and the list is redrawn. This depends on callArray having been set in
                // onCallsItemClicked.
                case SINGLE_ITEM_REQUEST_CODE: {
                    Utils.trackLogThread("callback for singleitem activity");
                    if (resultCode == Activity.RESULT_OK) {
                        if (m_adapter != null) {
                            callArray.setStatus(getString(R.string.accept));
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Filters the full list held in ApplicationProperties rather than the rows on screen, so a new
     * filter replaces the last one instead of stacking on it. It picks one of four branches
     * depending on whether priority (-1 means none) and status ("" means none) are set, and rows
     * with an empty status are left out of every narrowing branch.
     */
    private void filterRequests() {
        try {
            isFromFilter = true;
            tempCallList = ApplicationProperties.getInstance(mainActivity).getCallArray();
            if (tempCallList == null) {
                return;
            }
            ArrayList<CallArray> filteredRequestList = new ArrayList<>();
            if (selectedPriority == -1 && selectedStatus.equals("")) {
                // With no filter, the shared list object itself is handed to the adapter.
                filteredRequestList = tempCallList;
            } else if (selectedPriority == -1 && !selectedStatus.equals("")) {
                for (CallArray request : tempCallList) {
                    if (!TextUtils.isEmpty(request.getStatus()) && request.getStatus().equals(selectedStatus)) {
                        filteredRequestList.add(request);
                    }
                }
            } else if (selectedPriority != -1 && selectedStatus.equals("")) {
                for (CallArray request : tempCallList) {
                    // Priority is compared as text: a selectedPriority of 2 matches a priority of
                    // "2" but not "02".
                    if (!TextUtils.isEmpty(request.getStatus()) && request.getPriority().equals("" + selectedPriority)) {
                        filteredRequestList.add(request);
                    }
                }
            } else {
                for (CallArray request : tempCallList) {
                    if (!TextUtils.isEmpty(request.getStatus()) && !TextUtils.isEmpty(request.getPriority())) {
                        if (request.getPriority().equals("" + selectedPriority) && request.getStatus().equals(selectedStatus)) {
                            filteredRequestList.add(request);
                        }
                    }
                }
            }

            // An empty result shows the empty message, but the adapter still receives the empty
            // list so stale rows do not remain.
            if (filteredRequestList.size() < 1) {
                m_list.setVisibility(View.GONE);
                m_noRequestTextView.setVisibility(View.VISIBLE);
            } else {
                m_list.setVisibility(View.VISIBLE);
                m_noRequestTextView.setVisibility(View.GONE);
            }
            if (m_adapter != null) {
                m_adapter.setFilteredCalls(filteredRequestList);
                m_adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The tapped parent and position are kept in fields before delegating.
            this.parent = parent;
            this.position = position;
            onCallsItemClicked(parent, position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A request with an empty status shows a toast and opens nothing. Otherwise the item is passed
     * as the "CALL_REQUEST" extra and create mode is turned off. With network, attachments are
     * fetched before the item opens; offline, SingleItemActivity opens straight away.
     */
    private void onCallsItemClicked(AdapterView<?> parent, int position) {
        try {
            Intent intent = new Intent(mainActivity, SingleItemActivity.class);
            callArray = (CallArray) parent.getItemAtPosition(position);
            Utils.trackLogThread("on calls item clicked  - " + parent.getItemAtPosition(position));
            if (!TextUtils.isEmpty(callArray.getStatus())) {
                Utils.trackLogThread("call status  - " + callArray.getStatus());
                intent.putExtra("CALL_REQUEST", callArray);
                ApplicationProperties.getInstance(mainActivity).setCreate(false);
                // Must be assigned before fetchAttachedFilesFromIDM runs, because that method and
                // its token-retry path use this service without creating it.
                idmService = IDMApiUtil.getIDMService(mainActivity);
                if (Utils.isNetworkAvailable(mainActivity)) {
                    fetchAttachedFilesFromIDM(callArray.getCallID(), intent);
                } else {
                    startActivityForResult(intent, SINGLE_ITEM_REQUEST_CODE);
                }
            } else {
                Utils.trackLogThread("no activity line found   ");
                Toast.makeText(mainActivity, R.string.noActivityLineFoundForThisRequest,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fetchAttachedFilesFromIDM(String callID, Intent intent) {
        try {
            Utils.trackLogThread("requesting query to fetch attachments");
            // Builds the document query for this request's attachments, filling in the company
            // from SharedValues and replacing the {0} placeholder with the call ID; a call ID of
            // "C100" gives @MDS_id1 = "C100".
            final String attachmentQuery = ("/MDS_GenericDocument[@MDS_EntityType = \"InforCustomerCall\" AND @MDS_AccountingEntity = \"infor.ln."
                    + SharedValues.getInstance(mainActivity).getCompany() + "\" AND @MDS_id1 = \"{0}\"]")
                    .replace("{0}", callID);
            Query query = new Query();
            query.setEntities(attachmentQuery);
            Queries queries = new Queries();
            List<Query> queryList = new ArrayList<>();
            queryList.add(query);
            queries.setQuery(queryList);
            IDMSearchQuery searchQuery = new IDMSearchQuery();
            searchQuery.setQueries(queries);
            Utils.trackLogThread("url is :items/search?%24offset=0&%24limit=20");
            Utils.trackLogThread("Attachments fetch query is " + attachmentQuery);
            Utils.trackLogThread("content value -text/plain");
            Utils.trackLogThread("accept value - \"application/json\"");
            mainActivity.showProgress();
            // Sends the bearer token and the query with a text/plain content type and JSON
            // accepted. Retrofit delivers enqueue callbacks on the Android main thread, so the
            // callbacks below can touch views and start activities.
            idmService.getDocs("Bearer " + SharedValues.getInstance(mainActivity).getAccessToken(),
                    "text/plain", "application/json",
                    attachmentQuery).enqueue(new Callback<IdmMainDoc>() {
                @Override
                public void onResponse(Call<IdmMainDoc> call, Response<IdmMainDoc> response) {
                    // Progress is dismissed before the status code is checked, so every response,
                    // including the 401 retry path, clears it first.
                    mainActivity.dismissProgress();
                    try {
                        if (response.code() != HttpURLConnection.HTTP_OK) {
                            Utils.trackLogThread("download attachments code and response " + response.code() + "" + response.body());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On 401 it refreshes the token and calls this method again with the same call
                    // ID and intent, which shows progress again and sends a new query. It returns
                    // without opening the item; if the refresh fails, only progress is dismissed.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        Utils.trackLogThread("unauthorized");
                        mainActivity.refreshAccessToken(new BaseActivity.OnTokenRefresh() {
                            @Override
                            public void onTokenReceived() {
                                fetchAttachedFilesFromIDM(callID, intent);
                            }

                            @Override
                            public void onTokenReceiveFailed() {
                                mainActivity.dismissProgress();
                            }
                        });
                        HomeFragment.FAILED_SCENARIO = "fetch";
                        return;

                    } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                        Utils.trackLogThread("Error: " + getString(R.string.forbiddenAccess_Attachments));
                        intent.putExtra("Forb", "");
                    }
                    // The body can be null for error codes; in that case an empty attachment list
                    // is stored and the item still opens.
                    IdmMainDoc idmMainDoc = response.body();
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    int size = 0;
                    if (idmMainDoc != null) {
                        if (idmMainDoc.getItems() != null) {
                            if (idmMainDoc.getItems().getItem() != null) {
                                size = idmMainDoc.getItems().getItem().size();
                            }
                            Utils.trackLogThread("Attachments from IDM response size is : " + size);
                            // Each item that has resources yields one Attachment built from its
                            // first resource only, and items without resources are skipped. For
                            // example, three items where one has null resources give two
                            // attachments.
                            for (int i = 0; i < size; i++) {
                                if (idmMainDoc.getItems().getItem().get(i).getResrs() != null) {
                                    Attachment attachment = new Attachment();
                                    attachment.setFileName(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getFilename());
                                    attachment.setPID(idmMainDoc.getItems().getItem().get(i).getPid());
                                    attachment.setImageThumbnail(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getUrl());
                                    attachment.setImagePreview(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getUrl());
                                    // The MIME type is matched by substring: "video/mp4" becomes a
                                    // video with its URL, "image/png" becomes an image, and a type
                                    // such as "application/pdf" leaves the attachment type unset.
                                    if (idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getMimetype().contains("video")) {
                                        attachment.setAttachmentType("video");
                                        attachment.setVideoUrl(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getUrl());
                                        attachment.setFileName(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getFilename());
                                    } else if (idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getMimetype().contains("image")) {
                                        attachment.setAttachmentType("image");
                                    }
                                    attachments.add(attachment);
                                }
                            }
                        }
                    } else {
                        Utils.trackLogThread("Attachments response is empty");
                    }
                    // The list is stored before the activity is started, so the item screen finds
                    // this request's attachments when it opens.
                    AttachmentsProperties.getINSTANCE().setAttachmentsList(attachments);
                    startActivityForResult(intent, SINGLE_ITEM_REQUEST_CODE);
                }

                // On a transport or conversion failure the item still opens, without storing a new
                // attachment list. An IOException is logged as a network problem and anything else
                // as an object problem.
                @Override
                public void onFailure(Call<IdmMainDoc> call, Throwable t) {
                    mainActivity.dismissProgress();
                    startActivityForResult(intent, SINGLE_ITEM_REQUEST_CODE);
                    Utils.trackLogThread("IDM Failed : " + t.getMessage());
                    if (t instanceof IOException) {
                        Utils.trackLogThread("Failure ResponseData: IO Exception");
                    }
                    else {
                        Utils.trackLogThread("Failure ResponseData : Object Problem");
                    }

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the reply has no body: it dismisses progress, clears the company override and
     * offers to send logs.
     */
    @Override
    public void onNullResponse() {
        mainActivity.dismissProgress();
        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
        mainActivity.showSendLogAlert();
    }

    /**
     * Only the getcallrequests tag is handled; a reply under any other tag is ignored. The month
     * label is posted to the UI thread first, and parsing then runs on this new thread so the main
     * thread is not blocked.
     */
    @Override
    public void onResponseCallback(final ResponseData responseData) {
        try {
            switch (END_POINT) {
                case END_POINT_GET_CALL_ARRAY:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_monthTextView.setText(Utils.getMonthNameFromNumber(
                                            ApplicationProperties.getInstance(mainActivity).getMonth()));
                                }
                            });
                            updateList(responseData);
                            // Cleared after updateList returns, which happens once parsing has
                            // finished and the list update has been posted, not necessarily after
                            // it has been drawn.
                            ApplicationProperties.getInstance(mainActivity).setDataChanged(false);
                        }
                    }).start();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the server rejects the token. After a new token arrives it clears the scenario
     * and the company override and fetches the list again; if the refresh fails, the stored token
     * is cleared and the login screen is launched.
     */
    @Override
    public void onAuthorizationFailedCallback() {
        mainActivity.dismissProgress();
        mainActivity.refreshAccessToken(new BaseActivity.OnTokenRefresh() {
            @Override
            public void onTokenReceived() {
                switch (FAILED_SCENARIO) {
                    case "serord":
                        break;
                }
                FAILED_SCENARIO = "";
                ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
                getCallRequests();
            }

            @Override
            public void onTokenReceiveFailed() {
                mainActivity.dismissProgress();
                mainActivity.clearTokenValue();
                mainActivity.launchLogin();
            }
        });
    }

    /**
     * On a request error it clears the company override and dismisses progress without showing any
     * message.
     */
    @Override
    public void onErrorCallback() {
        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
        mainActivity.dismissProgress();
    }

    @Override
    public void onClick(View v) {
        try {
            // The company override is cleared on every click before the button is identified.
            ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
            int id = v.getId();
            Intent intent = null;
            switch (id) {
                // Switches to create mode, empties the shared attachment list so the create screen
                // starts with none, and starts CreateActivity with request code 10.
                case R.id.mainActivity_button_newRequest:
                    Utils.trackLogThread("Clicked new request");
                    intent = new Intent(mainActivity, com.branerix.ln.callrequests.activities.CreateActivity.class);
                    ApplicationProperties.getInstance(mainActivity).setCreate(true);
                    AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
                    ApplicationProperties.getInstance(mainActivity).setInitialDataSet(true);
                    startActivityForResult(intent, 10);
                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.NEW_REQUEST_CLICKED);
                    break;
                case R.id.mainActivity_imageButton_chart:
                    Utils.trackLogThread("Clicked:Chart button");
                    // Does nothing before the first response has created an adapter. Without a
                    // filter, the chart opens only if there are rows; otherwise a toast says no
                    // requests were found.
                    if (m_adapter != null) {
                        if (isFromFilter) {
                            if (m_adapter.getCallRequests().size() >= 0) {
                                intent = new Intent(mainActivity, com.branerix.ln.callrequests.activities.ChartActivity.class);
                                startActivity(intent);
                                AnalyticsService.getInstance().trackPageEvent(AnalyticsService.CHARTS_CLICKED);
                            }
                        } else if (m_adapter.getCallRequests().size() > 0) {
                            intent = new Intent(mainActivity, com.branerix.ln.callrequests.activities.ChartActivity.class);
                            startActivity(intent);
                            AnalyticsService.getInstance().trackPageEvent(AnalyticsService.CHARTS_CLICKED);
                        } else {
                            Toast.makeText(mainActivity, getString(R.string.noRequestsFound), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Steps back one month, wrapping January to December of the year before: month 1
                // becomes 12 with the year minus one, and month 7 becomes 6. Filters are then
                // reset and the list is fetched for the new month.
                case R.id.mainActivity_imageButton_previousMonth:
                    Utils.trackLogThread("Clicked:Previous Month");
                    int month = ApplicationProperties.getInstance(mainActivity).getMonth();
                    int year = ApplicationProperties.getInstance(mainActivity).getYear();
                    ApplicationProperties.getInstance(mainActivity).setInitialDataSet(false);
                    if (month == 1) {
                        month = 12;
                        year = year - 1;
                    } else {
                        month = month - 1;
                    }
                    ApplicationProperties.getInstance(mainActivity).setMonth(month);
                    ApplicationProperties.getInstance(mainActivity).setYear(year);
                    m_noRequestTextView.setVisibility(View.GONE);
                    selectedStatus = "";
                    selectedPriority = -1;
                    isFromFilter = false;
                    getCallRequests();
                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.PREVIOUS_MONTH_CLICKED);
                    break;
                // Steps forward one month: month 12 is first set to 0 and the year incremented,
                // then month + 1 is stored, giving 1; month 7 simply becomes 8.
                case R.id.mainActivity_imageButton_nextMonth:
                    Utils.trackLogThread("Clicked:Next month");
                    int currentMonth = ApplicationProperties.getInstance(mainActivity).getMonth();
                    int currentYear = ApplicationProperties.getInstance(mainActivity).getYear();
                    ApplicationProperties.getInstance(mainActivity).setInitialDataSet(false);
                    if (currentMonth == 12) {
                        currentMonth = 0;
                        currentYear = currentYear + 1;
                    }
                    ApplicationProperties.getInstance(mainActivity).setMonth(currentMonth + 1);
                    ApplicationProperties.getInstance(mainActivity).setYear(currentYear);
                    m_noRequestTextView.setVisibility(View.GONE);
                    selectedStatus = "";
                    selectedPriority = -1;
                    isFromFilter = false;
                    getCallRequests();
                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.NEXT_MONTH_CLICKED);
                    break;
                // Passes the current filters so the filter screen opens with them. Its result
                // returns under FILTER_RESULT_CODE.
                case R.id.mainActivity_imageButton_filter:
                    Utils.trackLogThread("Clicked filter button");
                    intent = new Intent(mainActivity, FilterRequestActivity.class);
                    intent.putExtra("selectedStatus", selectedStatus);
                    intent.putExtra("selectedPriority", selectedPriority);
                    startActivityForResult(intent, FILTER_RESULT_CODE);
                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.FILTER_CLICKED);
                    break;
                // Clears the local filters and the stored priority but keeps the month and year,
                // then fetches again.
                case R.id.mainActivity_imageButton_refresh:
                    Utils.trackLogThread("Clicked refresh");
                    isFromFilter = false;
                    selectedStatus = "";
                    selectedPriority = -1;
                    ApplicationProperties.getInstance(mainActivity).setPriorityFromRes(-1);
                    ApplicationProperties.getInstance(mainActivity).setInitialDataSet(false);
                    getCallRequests();
                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.REFRESH_CLICKED);
                    break;
                // Opens the diagnostic tree input screen; no result is expected back.
                case R.id.mainActivity_imageButton_tree:
                    Utils.trackLogThread("ClickedDiagnostic tree");
                    intent = new Intent(mainActivity, com.branerix.ln.callrequests.activities.DTInputActivity.class);
                    startActivity(intent);
                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.DIAGNOSTIC_TREE_CLICKED);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The request code must match the settings case in onActivityResult.
     */
    public void openSettings() {
        // Its result is handled by the settings case of onActivityResult, which refetches the list
        // when a new company is returned.
        Intent intent = new Intent(mainActivity, com.branerix.ln.callrequests.activities.SettingsActivity.class);
        startActivityForResult(intent, BaseActivity.REQUEST_CODE_SETTINGS);
    }
}
