/*
 * Passes every analytics record through one private gate that writes to the log via
 * Utils.trackLogThread. A record passes only when an Application has been given, a session is open
 * and the stored analytics consent is on. The one shared instance holds the Application and the
 * session flag, so initAnalyticsAndStartSession must run before anything is logged, and
 * endCurrentSession closes the gate again. A screen registers a page name against its lifecycle
 * once, and the observer logs it on each ON_RESUME. One-off actions pass an event name constant to
 * trackPageEvent.
 */
package com.branerix.ln.callrequests;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

/**
 * Usage analytics of the screens. No analytics service is reachable from here, so pages and events
 * are only written to the app log, and only while the user's consent is on and a session is open.
 */
public class AnalyticsService {

    /**
     * Page names, handed to trackPage and logged after a "page " prefix.
     */
    public static final String LOGIN = "Login";
    public static final String HOME_PAGE = "Home";
    public static final String CHARTS_PAGE = "Charts";
    public static final String ORDER_DETAILS_PAGE = "Order Details";
    public static final String NEW_REQUEST_PAGE = "New Request";
    public static final String ATTACHMENTS_PAGE = "Attachments";
    public static final String DIAGNOSTIC_TREE_PAGE = "Diagnostic Tree";

    /**
     * Event names, handed to trackPageEvent and logged after an "event " prefix.
     */
    public static final String HOME_PAGE_LAUNCH = "Home Page Launch";
    public static final String NEW_REQUEST_CLICKED = "New Request Clicked";
    public static final String CHARTS_CLICKED = "Charts Clicked";
    public static final String PREVIOUS_MONTH_CLICKED = "Previous Month Clicked";
    public static final String NEXT_MONTH_CLICKED = "Next Month Clicked";
    public static final String FILTER_CLICKED = "Filter Clicked";
    public static final String REFRESH_CLICKED = "Refresh Clicked";
    public static final String DIAGNOSTIC_TREE_CLICKED = "Diagnostic Tree Clicked";
    public static final String DIAGNOSTIC_TREE_STARTED = "Diagnostic Tree Started";
    public static final String NEW_REQUEST_SUBMITTED_CLICKED = "New Request Submitted";
    public static final String ATTACHMENTS_UPLOADED = "Attachments Uploaded";
    public static final String LOGOUT = "Logout";

    private static AnalyticsService instance;
    private Application application;
    private boolean isSessionOpen = false;

    private AnalyticsService() {
    }

    /**
     * Creates the instance lazily; synchronized so two threads calling first cannot each build
     * their own copy.
     */
    public static synchronized AnalyticsService getInstance() {
        if (instance == null) {
            instance = new AnalyticsService();
        }
        return instance;
    }

    /**
     * Keeps the Application for the consent lookup but leaves the session closed, so after this
     * call alone record still writes nothing.
     */
    public void initAnalytics(Application application) {
        this.application = application;
    }

    /**
     * Called once the user is known; pages and events are recorded from here on.
     */
    public void initAnalyticsAndStartSession(Application application) {
        initAnalytics(application);
        // The flag is set before recording, otherwise the "session started" line itself would be
        // dropped by the gate.
        isSessionOpen = true;
        record("session started");
    }

    /**
     * Records the page each time its screen resumes, including the first time.
     */
    public void trackPage(final String pageName, Lifecycle lifecycle) {
        // Each call adds another observer that is never removed, so registering one lifecycle
        // twice logs the page twice per resume. An observer added to an already resumed lifecycle
        // is brought up to its state and gets ON_RESUME at once.
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    record("page " + pageName);
                }
            }
        });
    }

    public void trackPageEvent(String eventName) {
        record("event " + eventName);
    }

    public void endCurrentSession() {
        // Logged before the flag is cleared, so the end of the session still passes the gate.
        record("session ended");
        isSessionOpen = false;
    }

    private void record(String text) {
        // Consent is read from SharedValues on every call, so switching it off stops logging at
        // once without closing the session.
        if (application != null && isSessionOpen && SharedValues.getInstance(application).isAnalyticsSet()) {
            Utils.trackLogThread("Analytics " + text);
        }
    }
}
