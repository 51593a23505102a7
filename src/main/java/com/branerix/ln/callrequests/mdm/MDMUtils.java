package com.branerix.ln.callrequests.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.util.Log;

/**
 * Helpers for installs managed by a device policy controller.
 */
public class MDMUtils {
    private static final String TAG = MDMUtils.class.getSimpleName();
    private static boolean crashHandlerInstalled = false;

    /**
     * True when this app is the profile owner, as in a work-profile install.
     */
    public static boolean isWorkProfileApp(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager != null && devicePolicyManager.isProfileOwnerApp(context.getPackageName());
    }

    /**
     * No crash-reporting service can be had here, so an uncaught exception is written to the app
     * log and then handed on to the handler that was installed before. Installed once per process.
     */
    public static synchronized void enableCrashlytics(Context context) {
        if (crashHandlerInstalled) return;
        crashHandlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Crash in thread " + thread.getName(), throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }
}
