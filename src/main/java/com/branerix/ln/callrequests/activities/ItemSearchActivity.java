/*
 * Lists the application's items so the user can pick one and return it to the caller. onCreate
 * loads the items from ApplicationProperties into an ItemsListAdapter. It scrolls to the item
 * whose id arrived in "UserSelectedItem", or shows a no-data text when the list is empty. The
 * options menu's SearchView passes each query to the adapter's filter, and onPrepareOptionsMenu
 * shows the search action only when the adapter holds more than eight rows. Tapping a row puts
 * that item on the launching intent and finishes with RESULT_OK.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.adapters.ItemsListAdapter;
import com.branerix.ln.callrequests.datamodels.OrderItem;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;

/**
 * An activity to provide Item Search
 */
public class ItemSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ArrayList<OrderItem> itemArrayList = new ArrayList<>();

    private ListView itemsListView;
    private ItemsListAdapter m_ItemsListAdapter;
    TextView noDataText;
    SearchView searchView;
    /**
     * Row index that Utils.getSelectedItem finds for the caller's item; it is used only to scroll
     * the list to that row.
     */
    int selectedPos= -1;

    @Override
    protected void onResume() {
        super.onResume();
        if(SharedValues.getInstance(this).isDebugEnabled()){
            showLogLayout(null);
        }else{
            SharedValues.getInstance(this).setDebugEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread("ItemSearchActivity Created");
        setContentView(R.layout.activity_item_search);
        final ActionBar mActionBar = getSupportActionBar();
        try {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(getResources().getString(R.string.selectItem));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
        itemsListView = (ListView) findViewById(R.id.itemSearchActivity_listView_itemsList);
        noDataText =  (TextView)findViewById(R.id.no_data_text);
        itemArrayList = ApplicationProperties.getInstance(this).getItemsList();
        m_ItemsListAdapter = new ItemsListAdapter(itemArrayList,this);
        Intent intent = getIntent();
        Bundle bdl = intent.getExtras();
        String itemID = bdl.getString("UserSelectedItem");
        selectedPos = Utils.getSelectedItem(itemArrayList,itemID);
        // A null or empty list shows the no-data text instead, and no adapter or click listener is
        // attached.
        if(itemArrayList != null && itemArrayList.size()>0) {
            itemsListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            itemsListView.setDivider(null);
            itemsListView.setDividerHeight(0);
            itemsListView.setAdapter(m_ItemsListAdapter);
            itemsListView.setSelection(selectedPos);
            itemsListView.setOnItemClickListener(this);
        }else{
            itemsListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
        // Makes onPrepareOptionsMenu run again so that search visibility reflects the item count
        // now that the adapter exists.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuItem search = menu.findItem(R.id.action_search);
            searchView = (SearchView) search.getActionView();
            // Filtering runs both on submit and on every keystroke. Returning false from submit
            // lets the SearchView carry out its default submit action.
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
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The null check lets queries that arrive before the adapter exists be ignored rather than
     * fail.
     */
    private void applyFilter(String text){
        try {
            if (m_ItemsListAdapter != null) {
                m_ItemsListAdapter.getFilter().filter(text);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clickedhome");
            finish();
        } else if (item.getItemId() == R.id.action_search) {
            Utils.trackLogThread("Clicked Search");
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(null != searchView) {
            if (null != m_ItemsListAdapter) {
                // The search action appears only for more than eight rows, so 9 items show it and
                // 8 items hide it.
                if (m_ItemsListAdapter.getCount() > 8) {
                    searchView.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_search).setVisible(true);
                } else {
                    searchView.setVisibility(View.GONE);
                    menu.findItem(R.id.action_search).setVisible(false);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Utils.trackLogThread("Clicked:Item");

        // The item goes back as the "item" extra, with "isItemSelected" set to true, on the same
        // intent that launched this screen.
        OrderItem selectedItem = itemArrayList.get(position);
        Intent intent = getIntent();
        intent.putExtra("item",selectedItem);
        intent.putExtra("isItemSelected",true);
        setResult(RESULT_OK, intent);
        finish();
        // finish() only schedules the close, so this log line still runs.
        Utils.trackLogThread("item selected"+selectedItem.getItemName());
    }
}
