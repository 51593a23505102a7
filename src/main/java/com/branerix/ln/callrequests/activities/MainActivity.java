/*
 * Runs the main screen: a navigation drawer around a container that holds a HomeFragment showing
 * call requests. On creation it wires up the drawer, then asks the server for the signed-in user;
 * the static END_POINT records which request is pending so onResponseCallback knows how to parse
 * the reply. A parsed user either goes through the analytics consent screen first or goes straight
 * to manageUserData. manageUserData clears the previous user's settings when the user changed,
 * stores the GUID, starts analytics and loads the HomeFragment. Sign-out goes through
 * AuthenticationManager, and both logout outcomes clear local data and relaunch SplashActivity.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationLogoutListener;
import com.branerix.authentication.listeners.SSODataListener;
import com.branerix.ln.callrequests.AnalyticsService;
import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.adapters.CustomListAdapter;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.UserData;
import com.branerix.ln.callrequests.httphelper.IDMApiService;
import com.branerix.ln.callrequests.httphelper.NetworkAdapter;
import com.branerix.ln.callrequests.httphelper.OnNetworkResponse;
import com.branerix.ln.callrequests.httphelper.ResponseData;
import com.branerix.ln.callrequests.httphelper.XMLParser;
import com.branerix.ln.callrequests.mdm.MDMUtils;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The activity is its own listener for drawer item clicks, drawer movement, network responses,
 * logout results and the user-details callbacks. Every callback reads and writes the shared
 * ApplicationProperties and SharedValues singletons instead of local state.
 */
public class MainActivity extends BaseActivity implements AuthenticationLogoutListener,
        View.OnClickListener, OnNetworkResponse,
        DrawerLayout.DrawerListener, SSODataListener {
    // --------------------------- ATTRIBUTES ---------------------------
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private TextView loggedInUserName;
    private ImageView imageView;
    private NavigationView navigationView;
    public Toolbar toolbar;
    private CallArray callArray;
    private ArrayList<CallArray> tempCallList;
    private static final int REQUEST_CODE_SWITCH_ACCOUNT = 602;
    private static final int REQUEST_CODE_SDK_CONFIGURATION = 601;
    static final int PROCESS_ID = android.os.Process.myPid();
    private AuthenticationManager authenticationManagerInstance;
    Resources res;
    CustomListAdapter m_adapter;
    private XMLParser xmlParser;
    private IDMApiService idmService;

    private static final int REQUEST_CODE_STORAGE_PERMISSION = 1000;
    HomeFragment homeFragment;
    ListView m_list;
    ImageButton m_previousMonth;
    ImageButton m_chartButton;
    ImageButton m_diagnosticTreeButton;
    ImageButton m_filterButton;
    ImageButton m_refreshButton;
    ImageButton m_nextMonth;
    TextView m_monthTextView;
    TextView m_noRequestTextView;
    Button m_createNew;
    /**
     * Request code given to the analytics consent screen in onResponseCallback and matched again
     * in onActivityResult.
     */
    private final int REQUEST_CODE_ANALYTICS = 117;

    /**
     * Holds the user parsed from the last user-info response, and is null until that response
     * arrives. onActivityResult and clearUserSettingsData read its id to decide how to treat the
     * stored analytics answer.
     */
    private UserData mUserData;
    private UserData userData;
    // --------------------------- CONSTRUCTORS ---------------------------

    public MainActivity() {
    }

    private final static int ACCEPT_FINAL_CODE = 120;
    /**
     * Static, so it is shared by every instance of this activity. It must be set before a request
     * is sent, because the response callback carries no endpoint and onResponseCallback switches
     * on this value.
     */
    private static String END_POINT = "";
    private static final String END_POINT_GET_CALL_ARRAY = "getcallrequests";
    private static final String END_POINT_USER_INFO = "getuserinfo";
    /**
     * Names the call to repeat after an access-token refresh. "userMingleCall" means the user-info
     * request, and the value is emptied again once the refresh succeeds.
     */
    private static String FAILED_SCENARIO = "";
    private AdapterView<?> parent;
    private int position;

    MainActivity m_mainActivity = null;
    /**
     * Filter state for the call list. An empty status and a priority of -1 mean no filter, and
     * clearUserSettingsData, manageUserData and onPostResume all reset to these values.
     */
    private String selectedStatus = "";

    private int selectedPriority = -1;

    private boolean fromLogout = false;

    private CallRequestPriority selectedHigh = null;
    private CallRequestPriority selectedMedium = null;
    private boolean isFromFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread("MainActivity Created");
        try {
            // initViews must run before addUserDetails, because the response handler uses
            // xmlParser, which is assigned in initViews. Any exception is only printed, and the
            // activity stays open with whatever was set up before it.
            setContentView(R.layout.activity_main);
            initViews();
            addUserDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------ Initialize Views -------

    private void initViews() {
        ((TextView) findViewById(R.id.nav_text_home)).setOnClickListener(this);
        ((TextView) findViewById(R.id.nav_text_signout)).setOnClickListener(this);
        ((TextView) findViewById(R.id.nav_text_about)).setOnClickListener(this);
        ((TextView) findViewById(R.id.nav_text_settings)).setOnClickListener(this);

        loggedInUserName = (TextView) findViewById(R.id.logged_in_username);
        imageView = (ImageView) findViewById(R.id.imageView);
        xmlParser = XMLParser.getInstance(this);
        // Month and year go back to 0, the same value the reset paths in clearUserSettingsData and
        // onPostResume use.
        ApplicationProperties.getInstance(this).setYear(0);
        ApplicationProperties.getInstance(this).setMonth(0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // set up navigation drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Registering this activity means onDrawerSlide and onDrawerOpened refresh the header name
        // and picture whenever the drawer moves.
        drawerLayout.addDrawerListener(this);
        toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigationDrawerOpen,
                R.string.closeNavigationDrawer
        );
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        authenticationManagerInstance = AuthenticationManager.getInstance(this);

        // The Home item in onClick rebuilds the fragment only while this flag is true, so setting
        // it here lets the first tap on Home load the list.
        ApplicationProperties.getInstance(this).setDataChanged(true);
    }

    //------ To Clear Authentication Session -------

    private void clearSession() {

        // Logout runs with the stored refresh token. Its result comes back through
        // onLogoutSuccessfully or onLogoutFailedWithError, because this activity is passed as the
        // listener.
        authenticationManagerInstance = AuthenticationManager.getInstance(this);
        //clears current sign on credentials from this App.
        authenticationManagerInstance.logoutFromCurrentSession(
                this,
                SharedValues.getInstance(this).getRefreshToken(), this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Utils.trackLogThread("onResume called");
            // This check runs on every resume, so a debug setting changed on another screen takes
            // effect as soon as the user returns.
            if (SharedValues.getInstance(this).isDebugEnabled()) {
                showLogLayout(null);
            } else {
                dismissLogLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the consent screen's result with data attached is handled. If data is null, nothing
        // runs here and manageUserData is not called from this path.
        if (requestCode == REQUEST_CODE_ANALYTICS && data != null) {
            try {
                SharedValues instance = SharedValues.getInstance(this);
                // Storing the current user's id as the analytics user lets the next user-info
                // response for the same id skip the consent screen.
                instance.setAnalyticsUser(mUserData.id);
                boolean isAnalytics = data.getBooleanExtra("Analytics checked", false);
                instance.setAnalytics(isAnalytics);
                if (isAnalytics) {
                    MDMUtils.enableCrashlytics(this);
                }
                // A null response is safe here because manageUserData reads it only in its error
                // branch. That branch needs a missing or empty user id, and the consent screen is
                // shown only for a user with a non-empty id.
                manageUserData(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearTokenValue() {
        SharedValues.getInstance(this).removeAccessToken();
        // Removing the access token is always done. The full authentication reset runs only when
        // authentication is in private mode.
        if (authenticationManagerInstance.isPrivateModeAuthentication(this)) {
            authenticationManagerInstance.clearAll(this);
        }
    }

    /*******************************
     * Resets the debug settings and clears the stored tokens after logout
     ******************************/

    public void clearData() {
        try {
            Utils.trackLogThread("Entered Clear data");
            SharedValues.getInstance(this).setDebugEnabled(false);
            SharedValues.getInstance(this).setQualityPosition(0);
            clearTokenValue();
            // Resetting the guard lets the next user-details callback fetch call requests again.
            isUserAdded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes the previous user's filters, company selection, cached call list, parsed models and
     * saved priorities. manageUserData calls it when a different user signs in.
     */
    public void clearUserSettingsData() {
        try {
            Utils.trackLogThread("clearUserSettingsData called");
            isFromFilter = false;
            selectedPriority = -1;
            selectedStatus = "";
            ApplicationProperties.getInstance(this).setInitialDataSet(true);
            ApplicationProperties.getInstance(this).getStatuses().clear();
            ApplicationProperties.getInstance(this).getPriorities().clear();
            ApplicationProperties.getInstance(this).setCompany(null);
            ApplicationProperties.getInstance(this).setCompanyFromSettings(null);
            ApplicationProperties.getInstance(this).setLoggedInUserName("");
            ApplicationProperties.getInstance(this).getCallArray().clear();
            ApplicationProperties.getInstance(this).setIsLoggedOut(true);
            ApplicationProperties.getInstance(this).setMonth(0);
            ApplicationProperties.getInstance(this).setYear(0);
            ApplicationProperties.getInstance(this).setPriorityFromRes(-1);
            XMLParser.getInstance(this).getShowModels().clear();
            SharedValues.getInstance(this).removeCompany();
            SharedValues.getInstance(this).saveSelectedHighPriorities(new JSONArray());
            SharedValues.getInstance(this).saveSelectedMediumPriorities(new JSONArray());
            SharedValues.getInstance(this).setSoldToBP(null);
            // The analytics answer stays when it is already the new user's own, given on the
            // consent screen just before.
            if (mUserData == null || !mUserData.id.equals(SharedValues.getInstance(this).getAnalyticsUser())) {
                SharedValues.getInstance(this).setAnalyticsUser(null);
                // For a work-profile app the stored analytics answer is left as it is. Otherwise
                // it defaults back to enabled for the new user.
                if (!MDMUtils.isWorkProfileApp(this)) {
                    SharedValues.getInstance(this).setAnalytics(true);
                }
            }
            // homeFragment stays null until setHomeFragment first runs, which is why it is checked
            // here.
            if (homeFragment != null) {
                homeFragment.clearAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNullResponse() {
        // A null response ends the progress dialog and offers to send logs instead of showing
        // data.
        dismissProgress();
        ApplicationProperties.getInstance(this).setCompanyFromSettings(null);
        showSendLogAlert();
    }

    // ------ On Click Of Navigation Drawer Menu Items

    @Override
    public void onClick(View v) {
        try {
            // Every drawer click clears the company chosen in settings before acting.
            ApplicationProperties.getInstance(this).setCompanyFromSettings(null);
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
            // All items go back to the normal text color first. Only the Home case then sets the
            // highlight again.
            clearSelectedOptionColor();
            switch (v.getId()) {
                default:
                    break;
                case R.id.nav_text_home:
                    // going back to the home fragment.
                    ((TextView) findViewById(R.id.nav_text_home)).setTextColor(getResources().getColor(R.color.colorPrimary));
                    if (ApplicationProperties.getInstance(this).isDataChanged())
                        setHomeFragment();
                    break;
                case R.id.nav_text_about:
                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                    break;
                case R.id.nav_text_signout:
                    drawerLayout.closeDrawer(Gravity.START);
                    // Logout finishes later through the listener callbacks, so these analytics
                    // events are recorded before the logout result arrives.
                    clearSession();
                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.LOGOUT);
                    AnalyticsService.getInstance().endCurrentSession();
                    break;
                case R.id.nav_text_settings:
                    homeFragment.openSettings();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************************************************
     * This method is used to request the details of the logged-in user
     **********************************************************************************/

    private void addUserDetails() {
        try {
            // END_POINT is set before the request so the reply is parsed as user info.
            // FAILED_SCENARIO is set so an authorization failure retries this same call after the
            // token refresh.
            END_POINT = END_POINT_USER_INFO;
            FAILED_SCENARIO = "userMingleCall";
            new NetworkAdapter(this).apiRequest("getuserinfor", null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************************************************
     * This method is used to reset the text color of the navigation drawer menu items
     **********************************************************************************/

    public void clearSelectedOptionColor() {
        try {
            ((TextView) findViewById(R.id.nav_text_home)).setTextColor(getResources().getColor(R.color.colorText));
            ((TextView) findViewById(R.id.nav_text_settings)).setTextColor(getResources().getColor(R.color.colorText));
            ((TextView) findViewById(R.id.nav_text_about)).setTextColor(getResources().getColor(R.color.colorText));
            ((TextView) findViewById(R.id.nav_text_signout)).setTextColor(getResources().getColor(R.color.colorText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHomeTextColor() {
        // Resets all items and then highlights only Home, the same way the Home case in onClick
        // does.
        clearSelectedOptionColor();
        ((TextView) findViewById(R.id.nav_text_home)).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**********************************************************************************
     * This method is used to Load fragment for the call request list
     **********************************************************************************/
    private void setHomeFragment() {
        // A new fragment replaces whatever is in container_frame, so the homeFragment field always
        // points to the one currently attached.
        homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundleExtra", "bundleCallRequestList");
        homeFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, homeFragment).commit();
    }

    @Override
    public void onLogoutSuccessfully(Context context) {
        // Success and failure end the same way: local data is cleared and the login flow starts
        // again.
        clearData();
        launchLoginPrivate();
    }

    @Override
    public void onLogoutFailedWithError(Context context, String error) {
        // Only a non-empty error text is logged. An empty error still clears data and relaunches
        // login.
        if (!TextUtils.isEmpty(error))
            Utils.trackLogThread("Logout failed " + error);
        clearData();
        launchLoginPrivate();
    }

    private void launchLoginPrivate() {
        try {
            // is_private is set to true on the SplashActivity intent. finish() is called right
            // after starting it, so pressing Back does not return to this screen.
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("is_private", true);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseCallback(ResponseData response) {

        try {
            // Only the user-info endpoint is handled here. Any response that arrives while
            // END_POINT holds another value is ignored.
            switch (END_POINT) {
                default:
                    break;

                case END_POINT_USER_INFO:
                    dismissProgress();
                    // The parser may return null, or a user with an empty id. Either case falls to
                    // the else branch, where manageUserData shows the server's error message.
                    mUserData = xmlParser.getUserData(response.getResponseData());
                    SharedValues instance = SharedValues.getInstance(this);
                    // The consent check is skipped when analytics is forced. In that case the
                    // stored setting is used as it is.
                    if (mUserData != null && !mUserData.id.equals("")
                            && !instance.isForceAnalyticsSet()) {
                        String userGUID = instance.getAnalyticsUser();
                        // The comparison ignores case. If the same user has answered consent
                        // before, Crashlytics is turned on when they accepted, and loading goes on
                        // without asking again.
                        if (userGUID != null && userGUID.equalsIgnoreCase(mUserData.id)) {
                            if (instance.isAnalyticsSet())
                                MDMUtils.enableCrashlytics(this);
                            manageUserData(response);
                        } else {
                            // Analytics is set to true before the screen opens, so the consent
                            // screen starts with analytics enabled. The user's choice comes back
                            // through onActivityResult.
                            instance.setAnalytics(true);
                            CUIAnalyticsActivity.Companion.show(this, R.mipmap.callrequests_launcher, instance.isAnalyticsSet(),
                                    true, null, null,
                                    R.style.SohoCustom, REQUEST_CODE_ANALYTICS);
                        }
                    } else {
                        manageUserData(response);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets filters and then branches on the user id. For example, if the stored GUID is "A" and
     * the new id is "B", the settings and company list are cleared. If the stored GUID is empty,
     * which happens on the first login, nothing is cleared. In both cases the new id is stored,
     * analytics starts and the home list loads.
     */
    private void manageUserData(ResponseData response) {
        ApplicationProperties.getInstance(this).setCompanyFromSettings(null);
        ApplicationProperties.getInstance(this).setInitialDataSet(true);
        selectedStatus = "";
        selectedPriority = -1;
        isFromFilter = false;

        if (mUserData != null && !mUserData.id.equals("")) {
            String userGUID = SharedValues.getInstance(this).getUserGUID();
            if (!TextUtils.isEmpty(userGUID) && !mUserData.id.equals(userGUID)) {
                clearUserSettingsData();
                ApplicationProperties.getInstance(this).getCompanies().clear();
            }
            SharedValues.getInstance(this).setUserGUID(mUserData.id);
            AnalyticsService.getInstance().initAnalyticsAndStartSession(getApplication());
            AnalyticsService.getInstance().trackPage(AnalyticsService.LOGIN, getLifecycle());
            setHomeFragment();
        } else {
            // A missing user shows the server's error text. Pressing OK closes this activity and
            // starts SplashActivity again.
            showAlert(this, "", xmlParser.getErrorMessageForMigleCall(response.getResponseData()), getString(R.string.ok), null,
                    new AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean isPositiveButton) {
                            finish();
                            startActivity(new Intent(MainActivity.this, SplashActivity.class));
                        }
                    });
        }
    }

    @Override
    public void onAuthorizationFailedCallback() {
        dismissProgress();
        // The access token is refreshed and, if that succeeds, the call named in FAILED_SCENARIO
        // is retried. Any other scenario just clears the company from settings.
        refreshAccessToken(new OnTokenRefresh() {
            @Override
            public void onTokenReceived() {
                switch (FAILED_SCENARIO) {

                    case "userMingleCall":
                        addUserDetails();
                        // addUserDetails sets FAILED_SCENARIO to "userMingleCall" again, and this
                        // line then empties it.
                        FAILED_SCENARIO = "";
                        break;
                    default:
                        ApplicationProperties.getInstance(MainActivity.this).setCompanyFromSettings(null);
                        FAILED_SCENARIO = "";
                        break;
                }
            }

            @Override
            public void onTokenReceiveFailed() {
                dismissProgress();
                // A failed refresh discards the access token and sends the user back to login.
                clearTokenValue();
                launchLogin();
            }
        });
    }

    @Override
    public void onErrorCallback() {
        ApplicationProperties.getInstance(this).setCompanyFromSettings(null);
        dismissProgress();
    }

    @Override
    public void oSuccessfullyAddedUserDetails() {
        // This guard is shared with onSuccessfullyUpdatedUserDetails. Whichever callback arrives
        // first fetches call requests, and the other does nothing until clearData resets the flag.
        if (!isUserAdded) {
            isUserAdded = true;
            SharedValues.getInstance(this).setHasUserDetailsSaved(true);
            homeFragment.getCallRequests();
        }
    }

    /**
     * Declared here but used by both user-details callbacks and by clearData.
     */
    private boolean isUserAdded = false;

    @Override
    public void onSuccessfullyUpdatedUserDetails() {
        if (!isUserAdded) {
            isUserAdded = true;
            SharedValues.getInstance(this).setHasUserDetailsSaved(true);
            homeFragment.getCallRequests();
        }
    }


    @Override
    public void onPermissionError(Context context, String error) {
        // A permission error only marks the user details as not saved and does not fetch call
        // requests.
        SharedValues.getInstance(this).setHasUserDetailsSaved(false);
    }

    @Override
    public void onError(String error) {
        // Even after an error the call requests are still loaded, but the details are recorded as
        // not saved.
        homeFragment.getCallRequests();
        SharedValues.getInstance(this).setHasUserDetailsSaved(false);
    }



    @Override
    protected void onPostResume() {
        super.onPostResume();

        try {
            // When the diagnostics flag is set, filters and the month/year are reset and the list
            // is refetched. The flag is then cleared, so this runs once per time it is set.
            if (ApplicationProperties.getInstance(this).hasDiagnostics()) {
                selectedStatus = "";
                selectedPriority = -1;
                ApplicationProperties.getInstance(this).setMonth(0);
                ApplicationProperties.getInstance(this).setYear(0);
                ApplicationProperties.getInstance(this).setCompanyFromSettings(null);
                homeFragment.getCallRequests();
                ApplicationProperties.getInstance(this).setHasDiagnostics(false);
                ApplicationProperties.getInstance(this).setInitialDataSet(true);
                ApplicationProperties.getInstance(this).setPriorityFromRes(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // This runs on every slide step, so the header shows the current name. The stored picture
        // string is decoded into a bitmap, and the placeholder is used when there is none.
        loggedInUserName.setText(ApplicationProperties.getInstance(this).getEmpName());
        if (ApplicationProperties.getInstance(this).getEmpPicture() != null)
            imageView.setImageBitmap(Utils.getBitMapImageFromString(ApplicationProperties.getInstance(this).getEmpPicture()));
        else {
            imageView.setImageResource(R.drawable.circle_cropped);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The name is refreshed again once the drawer is fully open.
        loggedInUserName.setText(ApplicationProperties.getInstance(this).getEmpName());
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

}
