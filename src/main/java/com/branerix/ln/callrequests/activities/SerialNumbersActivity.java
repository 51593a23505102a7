/*
 * Lists the serial numbers handed over in the launching intent as radio rows and scrolls to the
 * caller's current serial. A tap returns the chosen serial number object as the activity result.
 * Nothing is stored here; the caller owns the choice.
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
import com.branerix.ln.callrequests.datamodels.ItemSerialNumber;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;

/**
 * Single choice over the item's "serialNumbers", with "UserSelectedSerial" checked. A tap returns
 * the serial number under "extraSerial".
 */
public class SerialNumbersActivity extends BaseActivity implements ListView.OnItemClickListener {
    /**
     * The same list backs the adapter and onItemClick, so a tapped position indexes the right
     * entry.
     */
    private ArrayList<ItemSerialNumber> serialNumbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        try {
            getSupportActionBar().setTitle(getString(R.string.serialNumber));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        serialNumbers = getIntent().getParcelableArrayListExtra("serialNumbers");
        // A missing "UserSelectedSerial" passes null; the returned index is only used to scroll.
        int selectedPos = Utils.getSelectedSerialNumber(serialNumbers, getIntent().getStringExtra("UserSelectedSerial"));
        ListView listView = findViewById(R.id.company_list);
        // Borrows the company picker's layouts; the number text view shows each entry's toString.
        listView.setAdapter(new ArrayAdapter<ItemSerialNumber>(this, R.layout.adapter_company_list, R.id.adapter_company_number, serialNumbers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((RadioButton) view.findViewById(R.id.adapter_company_radioButton)).setChecked(getItem(position).isChecked);
                return view;
            }
        });
        listView.setSelection(selectedPos);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Utils.trackLogThread("Clicked serial " + serialNumbers.get(position).getSerialNumber());
        Intent intent = new Intent();
        // The whole parcelable entry is returned, not just its number string.
        intent.putExtra(Utils.EXTRA_SERIAL, serialNumbers.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Up finishes without setResult, so the caller sees RESULT_CANCELED.
        return true;
    }
}
