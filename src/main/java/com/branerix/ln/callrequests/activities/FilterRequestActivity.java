/*
 * Lets the user choose a status and an urgency to filter call requests, then hands both back to
 * the screen that opened it. onCreate reads the caller's current choice from the "selectedStatus"
 * and "selectedPriority" extras. It builds parallel label and id arrays from
 * ApplicationProperties, each with a "no filter" entry at index 0, and shows the matching labels.
 * Status is picked in a single-choice dialog over those arrays, while urgency is picked in
 * PriorityListActivity, whose answer arrives in onActivityResult. Clear resets both to no filter,
 * and Apply writes the choices onto the launching intent and finishes with RESULT_OK.
 */
package com.branerix.ln.callrequests.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.CallRequestStatus;
import com.branerix.ln.callrequests.datamodels.PriorityEnum;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class FilterRequestActivity extends BaseActivity implements View.OnClickListener {

    CallRequestPriority callRequestPriority;
    final boolean [] checkedStatus = {false , false, false};
    /**
     * Request code for PriorityListActivity; onActivityResult ignores any result that does not
     * carry this code.
     */
    private static final int PRIORITY_RESULT_CODE = 786;
    private String statusId = "";
    private int priorityNumber = -1;
    private String [] statusArray,statusIdArray, urgencyArray;
    private int [] urgencyNumber;
    /**
     * Pending choices returned on Apply; "" and -1 are the ids given to the two "no filter"
     * entries built in onCreate.
     */
    private String selectedStatusId = "";
    private int selectedUrgencyNumber = -1;
    private TextView statusTextView, urgencyTextView;
    /**
     * Indexes into the status and urgency arrays; statusPosition also sets which row the status
     * dialog shows as checked.
     */
    private int statusPosition, urgPosition;

    @Override
    protected void onResume() {
        super.onResume();
        if(SharedValues.getInstance(this).isDebugEnabled()){
            showLogLayout(null);
        }else{
            SharedValues.getInstance(this).setDebugEnabled(false);
        }
    }

    private int result = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread("FilterRequestActivity Created");
        setContentView(R.layout.activity_filter_request);
        final ActionBar mActionBar = getSupportActionBar();
        try {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(getResources().getString(R.string.filter)+" "+getString(R.string.requests));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
        Intent intent = getIntent();
        // The caller's current filter, so the screen opens showing it rather than a blank choice.
        selectedStatusId = intent.getStringExtra("selectedStatus");
        selectedUrgencyNumber = intent.getIntExtra("selectedPriority",-1);
        Utils.trackLogThread("selected status : "+selectedStatusId);
        Utils.trackLogThread("selected urgency : "+selectedUrgencyNumber);
        findViewById(R.id.statusSetupLayout).setOnClickListener(this);
        findViewById(R.id.urgencySetupLayout).setOnClickListener(this);
        findViewById(R.id.filterActivity_button_clear).setOnClickListener(this);
        findViewById(R.id.filterActivity_button_apply).setOnClickListener(this);
        urgencyTextView = findViewById(R.id.urgencyEditText);
        statusTextView = findViewById(R.id.statusEditText);
        // The text views only display the choice; taps are handled by the enclosing setup layouts
        // registered above.
        urgencyTextView.setFocusable(false);
        urgencyTextView.setFocusableInTouchMode(false);
        statusTextView.setFocusable(false);
        statusTextView.setFocusableInTouchMode(false);

        // Statuses are copied into a new list so the "no filter" entry can go in at index 0
        // without changing the list held by ApplicationProperties.
        List<CallRequestStatus> statusArrayList = new ArrayList<>();
        statusArrayList.addAll(ApplicationProperties.getInstance(this).getStatuses());
        CallRequestStatus callRequestStatus = new CallRequestStatus();
        callRequestStatus.setStatusDescription(getString(R.string.noFilter));
        callRequestStatus.setStatusId("");
        statusArrayList.add(0,callRequestStatus);
        Utils.trackLogThread("status list size-"+ApplicationProperties.getInstance(this).getStatuses().size());
        // Parallel arrays: statusArray[i] is the label shown and statusIdArray[i] is the id
        // returned for it.
        statusArray = new String[statusArrayList.size()];
        statusIdArray = new String[statusArrayList.size()];
        for (int i = 0 ; i < statusArrayList.size() ;  i++){
            statusArray[i] = statusArrayList.get(i).getStatusDescription();
            statusIdArray[i] = statusArrayList.get(i).getStatusId();
        }

        // Work on Priority
        List<CallRequestPriority> priorityList = new ArrayList<>();
        for(int i = 0 ; i < priorityList.size() ; i++){
            for (int k = 0 ; k < Utils.getSelectedHighPriorities(this).size() ; k ++){
                if(priorityList.get(i).priorityNumber == Utils.getSelectedHighPriorities(this).get(k).priorityNumber){
                    priorityList.get(i).priorityEnum = PriorityEnum.HIGH;
                    priorityList.get(i).isChecked = true;
                }
            }
        }
        for(int i = 0 ; i < priorityList.size() ; i++){
            for (int k = 0 ; k < Utils.getSelectedMediumPriorities(this).size() ; k ++){
                if(priorityList.get(i).priorityNumber == Utils.getSelectedMediumPriorities(this).get(k).priorityNumber){
                    priorityList.get(i).priorityEnum = PriorityEnum.MEDIUM;
                    priorityList.get(i).isChecked = true;
                }
            }
        }

        // The "no filter" priority is inserted first with number -1. For example, priorities
        // numbered 1, 2, 3 give urgencyNumber {-1, 1, 2, 3}.
        priorityList.addAll(ApplicationProperties.getInstance(this).getPriorities());
        CallRequestPriority noFilter = new CallRequestPriority(-1, getString(R.string.noFilter));
        priorityList.add(0,noFilter);


        Utils.trackLogThread("priorities list size-"+ApplicationProperties.getInstance(this).getPriorities().size());
        urgencyArray = new String[priorityList.size()];
        urgencyNumber = new int[priorityList.size()];
        for (int i = 0 ; i < priorityList.size() ;  i++){
            urgencyArray[i] = priorityList.get(i).getPriorityDescription();
            urgencyNumber[i] = priorityList.get(i).getPriorityNumber();
        }
        // A value matching no entry falls back to position 0, so the screen then shows "no
        // filter".
        statusPosition = getStatusPosition(selectedStatusId);
        urgPosition = getUrgencyPosition(selectedUrgencyNumber);
        statusTextView.setText(statusArray[statusPosition]);
        urgencyTextView.setText(urgencyArray[urgPosition]);
    }



    /**
     * Linear search that ignores case and returns the first matching index, for example "OPEN"
     * matching "open" stored at index 2; it returns 0 when nothing matches.
     */
    private int getStatusPosition(String statusId){
        for (int i = 0 ; i < statusIdArray.length ;  i++){
            if(statusId.equalsIgnoreCase(statusIdArray[i])){
                return i;
            }
        }
        return 0;
    }


    /**
     * Exact numeric match; -1 finds index 0, the "no filter" entry.
     */
    private int getUrgencyPosition(int priority){
        for (int i = 0 ; i < urgencyArray.length ;  i++){
            if(priority == urgencyNumber[i]){
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes without calling setResult, so the caller receives RESULT_CANCELED
        // and keeps its filters.
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked:home");
            finish();
        }
        return true;
    }

    /**
     * PriorityListActivity is opened only when at least one priority exists; with none, the tap
     * does nothing.
     */
    private void showUrgencyDialog() {
        try{
            if (ApplicationProperties.getInstance(this).getPriorities().size() > 0) {
            Intent mIntent = new Intent(this,PriorityListActivity.class);

            Bundle mBundle = new Bundle();
            mBundle.putInt("UserPriority", ApplicationProperties.getInstance(this).getPriorityFromRes() != -1 ? ApplicationProperties.getInstance(this).getPriorityFromRes() : -1);
            mBundle.putBoolean("isFromFilter", true);
            mIntent.putExtras(mBundle);
            // The chosen priority comes back through onActivityResult under PRIORITY_RESULT_CODE.
            startActivityForResult(mIntent,PRIORITY_RESULT_CODE);
        }}catch(Exception e){
            e.printStackTrace();
        }
    }

    private void showStatusDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A tap on a row commits the choice and dismisses the dialog at once, so no confirm button
        // is needed.
        builder.setSingleChoiceItems(statusArray, statusPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                statusId = statusIdArray[which];
                selectedStatusId = statusId;
                // The checked position is the tapped row, so the label, statusPosition and the id
                // stored above all refer to the same index.
                statusTextView.setText(statusArray[((AlertDialog)dialog).getListView().getCheckedItemPosition()]);
                statusPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                Utils.trackLogThread("selected status from dialog : "+statusArray[((AlertDialog)dialog).getListView().getCheckedItemPosition()]);
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.setTitle(R.string.status);
        // Cancel only closes the dialog and leaves the earlier choice in place.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.statusSetupLayout:
                Utils.trackLogThread("Clicked:Status");
                showStatusDialog();
                break;
            case R.id.urgencySetupLayout:
                Utils.trackLogThread("Clicked:Urgency");
                showUrgencyDialog();
                break;
            // Clear changes only the pending choice and the priority held in
            // ApplicationProperties; nothing reaches the caller until Apply is pressed.
            case R.id.filterActivity_button_clear:
                Utils.trackLogThread("Clicked:Clear");
                selectedStatusId = "";
                selectedUrgencyNumber = -1;
                ApplicationProperties.getInstance(this).setPriorityFromRes(-1);
                statusTextView.setText(getString(R.string.noFilter));
                urgencyTextView.setText(getString(R.string.noFilter));
                break;
            case R.id.filterActivity_button_apply:
                Utils.trackLogThread("Clicked:Apply");
                // Reusing the launching intent returns any other extras it carried alongside the
                // two filter values.
                Intent intent = getIntent();
                intent.putExtra("selectedStatus",selectedStatusId);
                intent.putExtra("selectedPriority",selectedUrgencyNumber);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PRIORITY_RESULT_CODE) {
            if(data != null){
                // The selected priority arrives as the "userUrgency" parcelable; if it is null,
                // the current urgency stays as it was.
                callRequestPriority = data.getExtras().getParcelable("userUrgency");
                if(callRequestPriority != null){
                    urgencyTextView.setText(callRequestPriority.getPriorityDescription());
                    selectedUrgencyNumber = callRequestPriority.getPriorityNumber();
                    Utils.trackLogThread("selected priority  "+callRequestPriority.getPriorityDescription());
                }
            }
        }

    }
}
