/*
 * Application class that tracks the current activity and reacts to the whole app moving between
 * foreground and background. Activity lifecycle callbacks record the activity most recently
 * created or resumed, which getActivity returns. Process lifecycle events apply managed
 * configuration and register the restrictions-changed receiver on each foreground start, then
 * unregister it on stop. Analytics are set up once at process start.
 */
package com.branerix.ln.callrequests.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.branerix.ln.callrequests.AnalyticsService;
import com.branerix.ln.callrequests.mdm.MDMConfigReceiver;
import com.branerix.ln.callrequests.mdm.ManageConfigurations;
import com.branerix.ln.callrequests.utilities.Utils;

public class CRApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private Activity mActivity;
    private MDMConfigReceiver mdmConfigReceiver = new MDMConfigReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.trackLogThread("CRApplication Created");
        // Sets an empty StrictMode VM policy, which enables no VM checks.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        registerActivityLifecycleCallbacks(this);
        // Ties the ON_START and ON_STOP handlers below to the whole process rather than to any
        // single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        AnalyticsService.getInstance().initAnalytics(this);
    }

    public Activity getActivity() {
        return mActivity;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        new ManageConfigurations().manageConfigurations(this);
        // Registered on every foreground start and unregistered on stop, so restriction changes
        // made while the app is in the background reach no receiver; the call above applies the
        // configuration again on the next start.
        registerReceiver(mdmConfigReceiver, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // App in background
        try {
            if (mdmConfigReceiver != null) {
                unregisterReceiver(mdmConfigReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Updated on create and on resume, so getActivity gives the activity most recently brought
        // forward.
        mActivity = activity;

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = activity;

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


}
