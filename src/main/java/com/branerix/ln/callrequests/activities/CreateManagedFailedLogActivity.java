package com.branerix.ln.callrequests.activities;

import android.os.Bundle;
import android.view.View;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.utilities.Utils;

/**
 * Opened when the server answers "createManagedConnection failed": it could not open its
 * connection to the company. Offers to send the debug log.
 */
public class CreateManagedFailedLogActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_managed_failed_log);
        findViewById(R.id.createManagedFailed_button_sendLog).setOnClickListener(this);
        findViewById(R.id.createManagedFailed_button_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.createManagedFailed_button_sendLog) {
            Utils.trackLogThread("Clicked:Send log");
            sendEmail();
        }
        finish();
    }
}
