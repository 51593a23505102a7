/*
 * Lists the priorities held in ApplicationProperties as radio rows and scrolls to the one matching
 * the caller's number. A tap returns that priority as the activity result. When the screen is
 * started from the filter, the tap also stores the priority number in ApplicationProperties before
 * returning. Leaving with Up finishes without setting a result.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;

/**
 * Single choice over the loaded priorities, with the "UserPriority" number checked. A tap returns
 * the priority under "userUrgency"; from the filter screen it is also kept as the filter priority.
 */
public class PriorityListActivity extends BaseActivity implements ListView.OnItemClickListener {
    private ArrayList<CallRequestPriority> priorities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        try {
            getSupportActionBar().setTitle(getString(R.string.urgency));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The same list object backs the adapter and onItemClick, so a tapped position maps
        // straight to its priority.
        priorities = ApplicationProperties.getInstance(this).getPriorities();
        // A missing extra defaults to -1; the returned index is only used to scroll the list.
        int selectedPos = Utils.getSelectedPriority(priorities, getIntent().getIntExtra("UserPriority", -1));
        ListView listView = findViewById(R.id.company_list);
        // Reuses the company picker's layouts; the number text view shows each priority's
        // toString.
        listView.setAdapter(new ArrayAdapter<CallRequestPriority>(this, R.layout.adapter_company_list, R.id.adapter_company_number, priorities) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((RadioButton) view.findViewById(R.id.adapter_company_radioButton)).setChecked(getItem(position).isChecked);
                return view;
            }
        });
        // setSelection only scrolls to the row; it does not check it.
        listView.setSelection(selectedPos);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CallRequestPriority priority = priorities.get(position);
        Utils.trackLogThread("Clicked priority " + priority.getPriorityDescription());
        // Only the filter caller gets the choice kept in ApplicationProperties; other callers
        // receive it solely through the result.
        if (getIntent().getBooleanExtra("isFromFilter", false)) {
            ApplicationProperties.getInstance(this).setPriorityFromRes(priority.getPriorityNumber());
        }
        Intent intent = new Intent();
        intent.putExtra(Utils.EXTRA_PRIORITY, priority);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
