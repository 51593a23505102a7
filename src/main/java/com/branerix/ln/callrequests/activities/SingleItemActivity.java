/*
 * Shows the details of one call request, which arrives in the launching intent under
 * "CALL_REQUEST". It fills the labels from that request and from the stored user and company
 * values, and wires up the back, attachments and accept-solution buttons. The accept button is
 * visible only when the status id is "solved". Tapping it sends an accept request through
 * NetworkAdapter, updates the status label from the parsed reply and sets isAccepted, so that
 * closing through the home arrow or the back key returns RESULT_OK. If that request fails
 * authorization, a token refresh starts, and this activity is the listener that stores the new
 * tokens.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.callrequests.AnalyticsService;
import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.CallRequestStatus;
import com.branerix.ln.callrequests.httphelper.NetworkAdapter;
import com.branerix.ln.callrequests.httphelper.OnNetworkResponse;
import com.branerix.ln.callrequests.httphelper.ResponseData;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.properties.AttachmentsProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

/**
 * Screen to show call request details.
 *
 */
public class SingleItemActivity extends BaseActivity implements View.OnClickListener, AuthenticationListener {

    TextView m_handled;
    TextView m_header, m_status;
    TextView m_from;
    TextView m_company;
    TextView m_subject;
    TextView m_message;
    TextView m_urgency;
    TextView m_itemCode;
    TextView m_serialNumber;
    TextView m_soldToBP;
    Button m_backButton;
    Button m_attachments;

    Button m_acceptSolution;
    /**
     * Call request read from the intent in onCreate; onClick later takes its call id for the
     * accept request and writes the new status description back into it.
     */
    private CallArray callArray;
    /**
     * Becomes true only after an accept reply parses to a status; onClosing reads it to decide
     * whether the caller gets RESULT_OK.
     */
    private boolean isAccepted = false;

    /**
     * Sends the up/home arrow through onClosing so that an accepted solution reaches the caller.
     * It returns true for every item, so any other menu item is consumed with no action.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked " + "Home");
            onClosing();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.trackLogThread("Checking for Debug enable");
        if (SharedValues.getInstance(this).isDebugEnabled()) {
            showLogLayout(null);
        } else {
            SharedValues.getInstance(this).setDebugEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_details_screen);
        Utils.trackLogThread("SingleItemActivity Created");
        AnalyticsService.getInstance().trackPage(AnalyticsService.ORDER_DETAILS_PAGE, getLifecycle());

        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.callDetails));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // allowing for back pressing.
            m_header = (TextView) findViewById(R.id.singleItemActivity_textView_headTitle);
            m_status = (TextView) findViewById(R.id.singleItemActivity_textView_status);
            m_handled = (TextView) findViewById(R.id.singleItemActivity_textView_handled);
            m_from = (TextView) findViewById(R.id.singleItemActivity_textView_from);
            m_company = (TextView) findViewById(R.id.singleItemActivity_textView_company);
            m_subject = (TextView) findViewById(R.id.singleItemActivity_editText_subject);
            m_message = (TextView) findViewById(R.id.singleItemActivity_editText_message);
            m_urgency = (TextView) findViewById(R.id.singleItemActivity_editText_urgency);
            m_itemCode = (TextView) findViewById(R.id.singleItemActivity_editText_itemCode);
            m_serialNumber = (TextView) findViewById(R.id.singleItemActivity_editText_serialNumber);
            m_backButton = (Button) findViewById(R.id.singleItemActivity_button_back);
            m_attachments = (Button) findViewById(R.id.singleItemActivity_button_attachments);
            m_acceptSolution = (Button) findViewById(R.id.singleItemActivity_button_acceptSolution);
            m_soldToBP = (TextView) findViewById(R.id.singleItemActivity_textView_soldToBp);
            // Only the presence of the "Forb" extra matters; its value is never read. The
            // attachments button is disabled and greyed out, and an alert explains why.
            if (getIntent().hasExtra("Forb")) {
                Utils.trackLogThread("Forbidden access for attachments    ");
                showAlert(this, "", getString(R.string.forbiddenAccess_Attachments), getString(R.string.ok), null, null);
                m_attachments.setEnabled(false);
                m_attachments.setTextColor(ContextCompat.getColor(this, R.color.primary_text_disabled_material_light));
            }

            m_acceptSolution.setOnClickListener(this);
            callArray = getIntent().getExtras().getParcelable("CALL_REQUEST");

            Utils.trackLogThread("call id - " + callArray.getCallID() + "  " + callArray.getCreationDate());
            m_header.setText(callArray.getCallID());
            // Utils.getStatus maps the raw status string to a CallRequestStatus. When it returns
            // null, the status label and the accept button keep their layout defaults.
            CallRequestStatus status = Utils.getStatus(callArray.getStatus(), this);
            if (status != null) {
                // Only the "solved" status id shows the accept button. Every other status hides it
                // with INVISIBLE, so it still takes up its space in the layout.
                if (status.getStatusId().equals("solved")) {
                    // show accept solution button

                    m_status.setText(status.getStatusDescription());
                    m_status.setBackgroundResource(status.getStatusColor());
                    findViewById(R.id.singleItemActivity_button_acceptSolution).setVisibility(View.VISIBLE);
                } else {
                    m_status.setText(status.getStatusDescription());
                    m_status.setBackgroundResource(status.getStatusColor());
                    findViewById(R.id.singleItemActivity_button_acceptSolution).setVisibility(View.INVISIBLE);
                }

            }

            // The From and company fields come from the signed-in user's stored values, not from
            // the call request.
            m_from.setText(ApplicationProperties.getInstance(this).getUserName());
            m_company.setText(SharedValues.getInstance(this).getCompany());

            // Each optional text is set, trimmed, only when it is non-empty; otherwise the
            // layout's default text stays.
            if (!TextUtils.isEmpty(callArray.getProblemDescription()))
                m_subject.setText(callArray.getProblemDescription().trim());
            if (!TextUtils.isEmpty(callArray.getSupportEngineer()))
                m_handled.setText(callArray.getSupportEngineer().trim());
            if (!TextUtils.isEmpty(callArray.getComment()))
                m_message.setText(callArray.getComment().trim());
            if (!TextUtils.isEmpty(callArray.getSoldToBP()))
                m_soldToBP.setText(callArray.getSoldToBP().trim());

            // Priority is held as a number string. For example, "2" is parsed to 2 and compared
            // with each configured priority number, and the first match's description is shown. If
            // nothing matches, the urgency row is still made visible with its default text. An
            // empty priority hides both the row and its underline.
            String priority = callArray.getPriority();
            if (!TextUtils.isEmpty(priority)) {
                CallRequestPriority callRequestPriority = null;
                for (int i = 0; i < ApplicationProperties.getInstance(this).getPriorities().size(); i++) {
                    callRequestPriority = ApplicationProperties.getInstance(this).getPriorities().get(i);
                    if (callRequestPriority.getPriorityNumber() == Integer.parseInt(priority)) {
                        m_urgency.setText(callRequestPriority.getPriorityDescription());
                        break;
                    }
                }
                findViewById(R.id.urgencyLinearLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.urgencyUnderLine).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.urgencyLinearLayout).setVisibility(View.GONE);
                findViewById(R.id.urgencyUnderLine).setVisibility(View.GONE);
            }

            // Item code and serial number are set as they are, without trimming.
            if (!TextUtils.isEmpty(callArray.getItem()))
                m_itemCode.setText(callArray.getItem());
            if (!TextUtils.isEmpty(callArray.getSerialNumber()))
                m_serialNumber.setText(callArray.getSerialNumber());

            // This button calls finish directly and sets no result, unlike the back key and the
            // home arrow, which go through onClosing.
            m_backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Utils.trackLogThread("Total attachments count :  " + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
            // The count comes from the shared AttachmentsProperties list, not from the call
            // request. Three entries give the attachments string followed by " (3)", and an empty
            // list gives " (0)".
            if(AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0){
                m_attachments.setText(getString(R.string.attachments) + " (" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size() + ")");
            }else{
                m_attachments.setText(getString(R.string.attachments) + " (" + "0" + ")");
            }

            // The network is checked first, and when offline an alert appears whose listener does
            // nothing. When online, the shared list size is read again at click time: entries open
            // AttachmentsActivity, and an empty list shows a cancelable "no attachments" dialog.
            m_attachments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.trackLogThread("Clicked:Attachments");
                    if (!Utils.isNetworkAvailable(SingleItemActivity.this)) {
                        showAlert(SingleItemActivity.this, "", getString(R.string.networkConnectionError), getString(R.string.ok), null, new AlertDialogClickListener() {

                            @Override
                            public void onDialogButtonClick(boolean OkButtonClicked) {

                            }
                        });
                    } else {
                        if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
                            Intent attachmentsIntent = new Intent(SingleItemActivity.this, AttachmentsActivity.class);
                            startActivity(attachmentsIntent);
                        } else {
                            Utils.trackLogThread("no attachments found");
                            AlertDialog.Builder builder = new AlertDialog.Builder(SingleItemActivity.this);
                            builder.setMessage(R.string.noAttachmentsFound);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.singleItemActivity_button_acceptSolution) {
            Utils.trackLogThread("Clicked Accept ");
            showProgress();
            NetworkAdapter networkAdapter = new NetworkAdapter(this);
            networkAdapter.apiRequest("newget", XMLParser.getInstance(this).getAcceptSolutionBody(callArray.getCallID()), new OnNetworkResponse() {
                @Override
                public void onResponseCallback(ResponseData responseData) {
                    dismissProgress();
                    Utils.trackLogThread("accept solution response" + "  " + "\n" + responseData.getResponseData());
                    if (responseData != null) {
                        // When the reply parses to a status, the label and its color are updated
                        // and the accepted flag is stored both app-wide and in isAccepted. The
                        // button is then hidden, and the status description, not its id, is
                        // written into callArray. A null parse result changes nothing.
                        CallRequestStatus callRequestStatus = XMLParser.getInstance(SingleItemActivity.this).getAcceptSolution(responseData.getResponseData());
                        if (callRequestStatus != null) {
                            m_status.setText(callRequestStatus.getStatusDescription());
                            m_status.setBackgroundResource(callRequestStatus.getStatusColor());
                            ApplicationProperties.getInstance(SingleItemActivity.this).setAccepted(true);
                            isAccepted = true;
                            findViewById(R.id.singleItemActivity_button_acceptSolution).setVisibility(View.INVISIBLE);
                            callArray.setStatus(callRequestStatus.getStatusDescription());

                        }
                    }

                }

                @Override
                public void onAuthorizationFailedCallback() {
                    dismissProgress();
                    refreshAccessToken();
                }

                @Override
                public void onErrorCallback() {
                    Utils.trackLogThread("error failed accept solution");
                    dismissProgress();
                }

                @Override
                public void onNullResponse() {
                    Utils.trackLogThread("null res accept solution ");
                    dismissProgress();
                    showSendLogAlert();
                }
            });
        }
    }

    /**
     * Refreshes access token from refresh token
     */
    public void refreshAccessToken() {
        Utils.trackLogThread("Enter:" + "refreshAccessToken()");
        String clientId = SharedValues.getInstance(this).getClientID();
        String clientSecret = SharedValues.getInstance(this).getClientSecret();
        String base_URL = SharedValues.getInstance(this).getBaseURL_authorization();
        String callBackURL = SharedValues.getInstance(this).getCallBackURL();
        String tenantId = SharedValues.getInstance(this).getTenantId();
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(this);
        authenticationManager.requestForNewTokenFromRefreshToken(this, SharedValues.getInstance(this).getRefreshToken(), this);
        ApplicationProperties.getInstance(this).setIsAccessTokenExpired(false);
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("clicked back button");
        onClosing();
    }

    /**
     * Sets RESULT_OK only when a solution was accepted during this visit. Otherwise no result is
     * set, and the caller receives Android's default RESULT_CANCELED.
     */
    private void onClosing() {
        if (isAccepted) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onAuthenticationCancelled(Context context) {

    }

    @Override
    public void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String expiresIn) {
        Utils.trackLogThread("authenticated succcessfully" + "\nexpiresIn-" + expiresIn + "\n");
        SharedValues.getInstance(this).saveToken(accessToken, refreshToken, expiresIn);

    }

    @Override
    public void onAuthenticationCancelled(Context context, String reason) {

    }

    @Override
    public void onProgress(boolean progress) {

    }

    @Override
    public void onAuthenticationFailedWithError(Context context, String errorMessage) {

    }
}
