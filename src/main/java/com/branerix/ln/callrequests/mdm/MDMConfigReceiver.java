package com.branerix.ln.callrequests.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branerix.ln.callrequests.utilities.Utils;

/**
 * Applies the managed configuration again when the app restrictions change. CRApplication
 * registers it while the app is in the foreground.
 */
public class MDMConfigReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.trackLogThread("App restrictions changed");
        new ManageConfigurations().manageConfigurations(context);
    }
}
