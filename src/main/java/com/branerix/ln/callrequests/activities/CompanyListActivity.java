/*
 * Lets the user pick one company from the list held in ApplicationProperties and hands it back to
 * the launching screen as an activity result. initView fills the list and scrolls to the company
 * named in the "UserDefaultComp" extra, or shows a no-data text when there are no companies. The
 * search view in the action bar filters the adapter as the user types. Tapping a row returns that
 * Company as the parcelable "extraCompany" with RESULT_OK; the home and back paths finish without
 * setting a result, so the caller gets the default RESULT_CANCELED.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.adapters.CompanyListAdapter;
import com.branerix.ln.callrequests.datamodels.Company;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;

/**
 * Activity that inflate List company and selected company details
 */

public class CompanyListActivity extends BaseActivity implements ListView.OnItemClickListener {
    XMLParser xmlParser;
    ListView companyListView;
    CompanyListAdapter companyListAdapter;
    SearchView searchView;
    Intent intent;
    Bundle bundle;
    TextView noDataText;
    /**
     * Position handed to setSelection in initView; -1 only until initView assigns it.
     */
    int selectedPos = -1;
    String selectedCompany = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);

        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.company));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        xmlParser = XMLParser.getInstance(getApplicationContext());

        initView();

    }


    /**
     * Initialize views and set adapter to list view
     */
    public void initView() {

        companyListView = findViewById(R.id.company_list);
        noDataText = findViewById(R.id.no_data_text);
        final ArrayList<Company> companies = ApplicationProperties.getInstance(CompanyListActivity.this).getCompanies();
        companyListAdapter = new CompanyListAdapter(companies, CompanyListActivity.this);

        // getExtras() needs the launching intent to carry extras. This local variable shadows the
        // field of the same name, so the field keeps its initial empty value.
        String selectedCompany = getIntent().getExtras().getString("UserDefaultComp");
        selectedPos = Utils.getSelectedCompany(companies, selectedCompany);
        // A null or empty company list hides the list and shows noDataText instead; the adapter is
        // still created but never attached.
        if (companies != null && companies.size() > 0) {
            companyListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            companyListView.setDivider(null);
            companyListView.setDividerHeight(0);
            companyListView.setAdapter(companyListAdapter);
            companyListView.setSelection(selectedPos);
            companyListView.setOnItemClickListener(this);
        } else {
            companyListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_main, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();
            // Both callbacks filter, so the list narrows on every keystroke; returning false on
            // submit lets SearchView run its default submit action.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    applyFilter(query);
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
     * apply filter on the search string
     *
     * @param newText search text
     */
    private void applyFilter(String newText) {
        try {
            // The adapter can be null if the menu is built before initView has run; the filter
            // call itself runs asynchronously through Android's Filter.
            if (companyListAdapter != null) {
                companyListAdapter.getFilter().filter(newText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter is read from the list view that raised the click, so position is resolved
        // against the same adapter that drew the tapped row, including after filtering.
        companyListAdapter = (CompanyListAdapter) parent.getAdapter();


        companyListAdapter.getItem(position).isChecked = true;


        // The starting intent is reused as the result, so the caller receives its original extras
        // plus "extraCompany".
        intent = getIntent();
        bundle = new Bundle();
        bundle.putParcelable("extraCompany", (Company) parent.getItemAtPosition(position));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked Home");
            finish();
        } else if (item.getItemId() == R.id.action_search) {
            Utils.trackLogThread("Clicked Search");
        }
        // Returning true marks every menu item as handled here, including ones this method does
        // not match.
        return true;

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish alone closes the screen without a result, the
        // same as the home button.
        Utils.trackLogThread("Clicked:Back");
        finish();
    }
}
