/*
 * Lists the sold-to business partners held in ApplicationProperties, lets the user narrow the list
 * from the action-bar search field, and returns the tapped partner to the caller. The launching
 * intent must carry extras with a "userSoldToBP" string, which is used to scroll to the current
 * partner. Tapping an entry marks it checked, adds it to the launching intent under
 * "extraSoldToBP" and finishes with RESULT_OK. The home arrow and the back key finish without
 * setting a result.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.adapters.SoldToBPListAdapter;
import com.branerix.ln.callrequests.datamodels.SoldToBP;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;

public class SoldToBPListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView soldToBPListView;
    SoldToBPListAdapter soldToBPListAdapter;
    TextView noDataText;
    XMLParser xmlParser;
    SearchView searchView;
    String selectedCompany = "";
    /**
     * Index from Utils.getSelectedSoldToBP for the caller's current partner; initViews passes it
     * to setSelection to scroll the list.
     */
    int selectedPos = -1;
    Bundle bundle;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sold_to_b_p_list);
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.soldToBusinessPartners));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        initViews();
    }

    /**
     * Initializes view
     */
    public void initViews() {
        soldToBPListView = (ListView) findViewById(R.id.soldToBP_list);
        noDataText = (TextView) findViewById(R.id.no_data_text);
        ArrayList<SoldToBP> soldToBPSList = ApplicationProperties.getInstance(this).getSoldToBPS();
        soldToBPListAdapter = new SoldToBPListAdapter(soldToBPSList, this);
        // getExtras is not null-checked, so launching without extras throws here.
        selectedPos = Utils.getSelectedSoldToBP(soldToBPSList, getIntent().getExtras().getString("userSoldToBP"));
        if (soldToBPSList != null && soldToBPSList.size() > 0) {
            soldToBPListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            soldToBPListView.setDivider(null);
            soldToBPListView.setDividerHeight(0);
            soldToBPListView.setAdapter(soldToBPListAdapter);
            soldToBPListView.setSelection(selectedPos);
            soldToBPListView.setOnItemClickListener(this);

        } else {
            soldToBPListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();
            // Submitting and each text change both run the same filter. Submit returns false, so
            // the SearchView still performs its default submit handling, while a text change
            // returns true to mark it handled.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    applyFilter(newText);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    applyFilter(newText);
                    return true;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Filtering runs through the adapter's own Filter, and any exception it throws is only
     * printed.
     */
    private void applyFilter(String newText) {
        try {
            if (soldToBPListAdapter != null)
                soldToBPListAdapter.getFilter().filter(newText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked " + "Home");
            finish();
        } else if (item.getItemId() == R.id.action_search) {
            Utils.trackLogThread("Clicked " + "Search");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked" + ":Back");
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        soldToBPListAdapter = (SoldToBPListAdapter) parent.getAdapter();
        soldToBPListAdapter.getItem(position).isChecked = true;

        intent = getIntent();
        bundle = new Bundle();
        bundle.putParcelable("extraSoldToBP", (SoldToBP) parent.getItemAtPosition(position));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
