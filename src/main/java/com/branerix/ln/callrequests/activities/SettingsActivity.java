/*
 * Shows the stored settings and writes most changes straight back to SharedValues: the switches,
 * the quality radio, the priority dialogs and the sold-to pick. Company and sold-to lists are
 * fetched from the server and parked in ApplicationProperties. The matching picker is then opened
 * and its answer handled in onActivityResult. A company pick is not saved here; it only changes
 * the label and the activity result. After a 401, FAILED_SCENARIO names the list that was wanted
 * so the request can be repeated once the token is refreshed.
 */
package com.branerix.ln.callrequests.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.Company;
import com.branerix.ln.callrequests.datamodels.PriorityEnum;
import com.branerix.ln.callrequests.datamodels.SoldToBP;
import com.branerix.ln.callrequests.httphelper.NetworkAdapter;
import com.branerix.ln.callrequests.httphelper.OnNetworkResponse;
import com.branerix.ln.callrequests.httphelper.ResponseData;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Settings: company, default sold-to business partner, high and medium priority marks, attachment
 * quality, confirmation before create and debug logging. A company other than the stored one is
 * returned to HomeFragment as RESULT_OK with its number under "company".
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request codes for the two pickers, matched again in onActivityResult.
     */
    private static final int COMPANY_RESULT_CODE = 300;
    private static final int SOLDTOBP_RESULT_CODE = 301;
    private TextView m_company, m_soldToBP, m_highPriorities, m_mediumPriorities;
    private CompoundButton m_confirm, m_debug;
    private XMLParser xmlParser;
    /**
     * Starts as the stored company and follows the latest pick; it is compared and passed on,
     * never written to SharedValues.
     */
    private String selectedCompany;
    /**
     * Names the list that met a 401; read by the token-refresh callback to repeat it, then reset
     * to "".
     */
    private String FAILED_SCENARIO = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        try {
            getSupportActionBar().setTitle(getResources().getString(R.string.settings));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        xmlParser = XMLParser.getInstance(this);
        SharedValues sharedValues = SharedValues.getInstance(this);
        selectedCompany = sharedValues.getCompany();

        m_company = findViewById(R.id.settings_company_value);
        m_soldToBP = findViewById(R.id.settings_soldToBP_value);
        m_highPriorities = findViewById(R.id.settings_highPriorities_value);
        m_mediumPriorities = findViewById(R.id.settings_mediumPriorities_value);
        m_confirm = findViewById(R.id.settings_confirm);
        m_debug = findViewById(R.id.settings_debug);

        // The company label joins the stored number with the description held in
        // ApplicationProperties.
        m_company.setText(label(selectedCompany, ApplicationProperties.getInstance(this).getCompanyDescription()));
        m_soldToBP.setText(label(sharedValues.getSoldToBP(), sharedValues.getSoldToBPDesc()));
        showPriorities();
        // Set before the listeners are attached at the end of onCreate, so showing stored values
        // writes nothing back and opens no log layout.
        m_confirm.setChecked(sharedValues.isShowChecked());
        m_debug.setChecked(sharedValues.isDebugEnabled());

        // The radio buttons are the group's children in the order low, medium, high, so a
        // button's index is the stored quality position 0, 1 or 2.
        RadioGroup quality = findViewById(R.id.settings_quality);
        // Checked before the group listener exists, so this initial check does not save the
        // position again.
        quality.check(quality.getChildAt(sharedValues.getQualityPosition()).getId());
        quality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button's ID back to its index, e.g. the third child saves 2
                // (high).
                SharedValues.getInstance(SettingsActivity.this).setQualityPosition(group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        findViewById(R.id.settings_company).setOnClickListener(this);
        findViewById(R.id.settings_soldToBP).setOnClickListener(this);
        findViewById(R.id.settings_highPriorities).setOnClickListener(this);
        findViewById(R.id.settings_mediumPriorities).setOnClickListener(this);
        m_confirm.setOnCheckedChangeListener(this);
        m_debug.setOnCheckedChangeListener(this);
    }

    /**
     * Sending the log from the snackbar switches debugging off, so the switch is brought in line
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached by now, so a differing stored value runs onCheckedChanged,
        // which saves false again and dismisses the log layout.
        m_debug.setChecked(SharedValues.getInstance(this).isDebugEnabled());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_company:
                Utils.trackLogThread("Clicked settings_company");
                requestList(Utils.REQUEST_TYPE_COMPANY_LIST);
                break;
            case R.id.settings_soldToBP:
                Utils.trackLogThread("Clicked settings_soldToBP");
                requestList(Utils.REQUEST_TYPE_SOLDTOBP_LIST);
                break;
            case R.id.settings_highPriorities:
                // Priority rows open a local dialog; only company and sold-to need the network.
                showPrioritiesDialog(PriorityEnum.HIGH);
                break;
            case R.id.settings_mediumPriorities:
                showPrioritiesDialog(PriorityEnum.MEDIUM);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.settings_confirm) {
            SharedValues.getInstance(this).setShowChecked(isChecked);
        } else if (buttonView.getId() == R.id.settings_debug) {
            SharedValues.getInstance(this).setDebugEnabled(isChecked);
            if (isChecked) {
                showLogLayout(null);
            } else {
                dismissLogLayout();
            }
        }
    }

    /**
     * Fetches the company list or all sold-to partners of the stored company, then opens the
     * matching picker. A 401 refreshes the token and repeats the request.
     */
    private void requestList(final String type) {
        // Any type other than the company list is treated as the sold-to list.
        final boolean isCompany = type.equals(Utils.REQUEST_TYPE_COMPANY_LIST);
        showProgress();
        new NetworkAdapter(this).apiRequest(type, isCompany ? xmlParser.getCompaniesRequest() : xmlParser.getBusinessPartners(""), new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData responseData) {
                // Every callback, including both token callbacks, dismisses the progress first so
                // no path leaves it showing.
                dismissProgress();
                ApplicationProperties properties = ApplicationProperties.getInstance(SettingsActivity.this);
                if (isCompany) {
                    // The parsed list goes into ApplicationProperties; only the current selection
                    // travels in the intent.
                    properties.setCompanies(xmlParser.getCompaniesList(responseData.getResponseData()));
                    Intent intent = new Intent(SettingsActivity.this, CompanyListActivity.class);
                    // Passes the latest pick, even if it differs from the stored company, so the
                    // picker opens on it.
                    intent.putExtra("UserDefaultComp", selectedCompany);
                    startActivityForResult(intent, COMPANY_RESULT_CODE);
                } else {
                    properties.setSoldToBPS(xmlParser.getSoldToBPList(responseData.getResponseData()));
                    Intent intent = new Intent(SettingsActivity.this, SoldToBPListActivity.class);
                    intent.putExtra("userSoldToBP", SharedValues.getInstance(SettingsActivity.this).getSoldToBP());
                    startActivityForResult(intent, SOLDTOBP_RESULT_CODE);
                }
            }

            @Override
            public void onAuthorizationFailedCallback() {
                dismissProgress();
                // Set before the refresh so onTokenReceived can tell which of the two requests to
                // repeat.
                FAILED_SCENARIO = isCompany ? Utils.EXPIRED_WHEN_FETCHING_COMPANY_LIST : Utils.EXPIRED_WHEN_FETCHING_SOLDTOBP_LIST;
                refreshAccessToken(new OnTokenRefresh() {
                    @Override
                    public void onTokenReceived() {
                        dismissProgress();
                        // Going back through requestList shows progress again and sends a fresh
                        // request with the new token.
                        requestList(FAILED_SCENARIO.equals(Utils.EXPIRED_WHEN_FETCHING_COMPANY_LIST)
                                ? Utils.REQUEST_TYPE_COMPANY_LIST : Utils.REQUEST_TYPE_SOLDTOBP_LIST);
                        // Reset right after the retry starts; the retry's callbacks read it again
                        // only if another 401 sets it.
                        FAILED_SCENARIO = "";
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
                // Besides closing the progress, a null response offers the send-log alert; a plain
                // error only closes it.
                showSendLogAlert();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves the labels and this screen's result
        // untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == COMPANY_RESULT_CODE) {
            Company company = data.getParcelableExtra(Utils.EXTRA_COMPANY);
            // Passed through Utils.getCompany before the comparison with the stored company, while
            // the result extra carries the raw company number.
            selectedCompany = Utils.getCompany(company.companyNumber);
            m_company.setText(company.toString());
            // Only a company other than the stored one sends HomeFragment to refetch; picking the
            // stored one again withdraws an earlier change.
            if (selectedCompany.equals(SharedValues.getInstance(this).getCompany())) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(Utils.COMPANY, company.companyNumber));
            }
        } else if (requestCode == SOLDTOBP_RESULT_CODE) {
            SoldToBP soldToBP = data.getParcelableExtra(Utils.EXTRA_SOLDTOBP);
            // Unlike the company, the sold-to partner is saved at once, code and description
            // together, so onCreate builds the same label next time.
            SharedValues.getInstance(this).setSoldToBP(soldToBP.businessPartnerCode);
            SharedValues.getInstance(this).setSoldToBPDesc(soldToBP.soldToBPname);
            m_soldToBP.setText(soldToBP.toString());
        }
    }

    /**
     * Multi-choice over the loaded priorities, prechecked with the saved selection. OK saves the
     * checked ones as the JSON objects {id, desc, prioEnum} that Utils reads back.
     */
    private void showPrioritiesDialog(final PriorityEnum prioEnum) {
        final ArrayList<CallRequestPriority> priorities = ApplicationProperties.getInstance(this).getPriorities();
        // With no loaded priorities there is nothing to choose, so only a toast is shown.
        if (priorities.size() == 0) {
            Toast.makeText(this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
            return;
        }
        // The saved selection for this mark; each loaded priority is prechecked when its number
        // appears in it.
        ArrayList<CallRequestPriority> saved = prioEnum == PriorityEnum.HIGH ? Utils.getSelectedHighPriorities(this) : Utils.getSelectedMediumPriorities(this);
        String[] items = new String[priorities.size()];
        // Shared by the toggle listener and the OK handler; Cancel simply drops it. Example:
        // loaded priorities 1, 2, 3 with 2 saved give [false, true, false]. Ticking 3 and pressing
        // OK then saves entries for 2 and 3.
        final boolean[] checked = new boolean[priorities.size()];
        for (int i = 0; i < priorities.size(); i++) {
            items[i] = priorities.get(i).toString();
            checked[i] = Utils.getSelectedHighMedPriority(saved, priorities.get(i).getPriorityNumber());
        }
        new AlertDialog.Builder(this)
                .setTitle(prioEnum == PriorityEnum.HIGH ? R.string.settingsHighPriorities : R.string.settingsMediumPriorities)
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONArray array = new JSONArray();
                        try {
                            // A JSONException ends the loop early, and the entries built so far
                            // are still saved.
                            for (int i = 0; i < checked.length; i++) {
                                if (checked[i]) {
                                    CallRequestPriority priority = priorities.get(i);
                                    array.put(new JSONObject().put("id", priority.getPriorityNumber())
                                            .put("desc", priority.toString()).put("prioEnum", prioEnum.name()));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // OK replaces the whole stored list for this mark, so unticking everything
                        // saves an empty array.
                        if (prioEnum == PriorityEnum.HIGH) {
                            SharedValues.getInstance(SettingsActivity.this).saveSelectedHighPriorities(array);
                        } else {
                            SharedValues.getInstance(SettingsActivity.this).saveSelectedMediumPriorities(array);
                        }
                        // Rebuilds both labels from storage so the screen shows what was just
                        // saved.
                        showPriorities();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showPriorities() {
        // join uses each entry's toString with ", " between them; an empty selection gives an
        // empty label.
        m_highPriorities.setText(TextUtils.join(", ", Utils.getSelectedHighPriorities(this)));
        m_mediumPriorities.setText(TextUtils.join(", ", Utils.getSelectedMediumPriorities(this)));
    }

    /**
     * "code  -  description" as the pickers show it, or the code alone without a description.
     */
    private String label(String code, String description) {
        // Example: code "100" with description "Main office" gives "100  -  Main office"; a null
        // or empty description gives "100".
        return TextUtils.isEmpty(description) ? code : code + "  -  " + description;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked Home");
            finish();
        }
        // Consumes every menu item, not only Up.
        return true;
    }
}
