/*
 * Holds app-wide session state in one lazily created instance: the chosen company, the employee
 * and user details, the auth and logout flags, and the lists loaded from services. It also builds
 * the full web-service URLs. Each URL getter reads the gateway base URL and tenant id from
 * SharedValues on every call and joins them as gateway + "/" + tenant + service path. As a result,
 * a server saved or cleared in SharedValues changes the URLs at once without resetting this
 * object.
 */
package com.branerix.ln.callrequests.properties;

import android.content.Context;

import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.datamodels.CallRequestPriority;
import com.branerix.ln.callrequests.datamodels.CallRequestStatus;
import com.branerix.ln.callrequests.datamodels.Company;
import com.branerix.ln.callrequests.datamodels.OrderItem;
import com.branerix.ln.callrequests.datamodels.SoldToBP;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;

import java.util.ArrayList;

/**
 * This Class is responsible to store all values required for Application and can
 * be accessed from Any Class in the Application
 */
public class ApplicationProperties {

    /**
     * The shared instance, created on the first getInstance call and then reused for the life of
     * the process.
     */
    private static ApplicationProperties applicationProperties;
    private boolean isCreate = false;
    /**
     * Starts as an empty string rather than null, so getCompany returns "" before any company is
     * chosen.
     */
    private String Company = "";
    /**
     * These paths are relative and must start with "/". They are appended after the tenant id, so
     * a gateway "G" and tenant "T" give "G/T/LN/c4ws/services/CallRequest_WT".
     */
    private String URL = "/LN/c4ws/services/CallRequest_WT";
    private String SERIAL_SEARCH_URL = "/LN/c4ws/services/SerializedServiceItem_V2";
    private String ITEM_SEARCH_URL = "/LN/c4ws/services/SerializedItem_v3";
    private String DIAGNOSTIC_URL = "/LN/c4ws/services/DiagnosticTree_WT";
    private String COMPANY_URL = "/LN/c4ws/services/Company";
    private String SOLDTOBP_URL = "/LN/c4ws/services/BusinessPartner_v3";
    private boolean debugMode;
    private String companyDescription;
    private String monthDescription;
    private String empId;
    private String empName;
    private String empPicture;
    private boolean isAccepted = false;
    private String callID;
    /**
     * Every list starts empty rather than null. The setters replace the whole list reference, and
     * the getters hand back the live list, so changes made by a caller are seen by every other
     * user of this instance.
     */
    private ArrayList<CallArray> callArrays = new ArrayList<CallArray>();
    private ArrayList<CallRequestPriority> priorities = new ArrayList<CallRequestPriority>();
    private ArrayList<CallRequestStatus> statuses = new ArrayList<>();
    private String userName;
    private String companyFromSettings;
    private boolean hasDiagnostics = false;
    private ArrayList<OrderItem> itemArrayList = new ArrayList<>();
    private ArrayList<Company> companies = new ArrayList<>();
    private ArrayList<SoldToBP> soldToBPS = new ArrayList<>();
    /**
     * Both flags start true because the constructor sets them; any other code that reads them sees
     * "set" and "changed" until it clears them.
     */
    private boolean isInitialDataSet;
    private boolean isDataChanged;
    /**
     * Kept only to reach SharedValues when building URLs; it is the context from the first
     * getInstance call.
     */
    private Context context;
    private int month;
    private int priorityFromRes;
    private int year;

    /**
     * Creates the properties holder for the given context.
     *
     * @param context
     */
    public ApplicationProperties(Context context) {
        this.context = context;
        isInitialDataSet = true;
        isDataChanged = true;
    }

    /**
     * <p>
     * This method provides the single instance of ApplicationProperties
     * </p>
     *
     * @param context
     * @return {@link ApplicationProperties} single instance of
     * ApplicationProperties
     */
    public static ApplicationProperties getInstance(Context context) {
        // The context is used only when the instance is first created. Later calls ignore their
        // argument and return the existing object.
        if (applicationProperties == null) {
            applicationProperties = new ApplicationProperties(context);
        }
        return applicationProperties;
    }

    /**
     * Stays null until setCloudSuiteMTEnv is called.
     */
    Boolean isCloudSuiteMTEnv;
    public Boolean isCloudSuiteMTEnv() {
        return isCloudSuiteMTEnv;
    }

    public void setCloudSuiteMTEnv(Boolean isMT) {
        this.isCloudSuiteMTEnv = isMT;
    }
    /**
     * Construct and returns the User Info EndPoint url
     *
     * @return {@link String} userInfoUrl
     */
    public String getUserInfoUrl() {
        // The if unboxes the Boolean, so setCloudSuiteMTEnv must have been called first. When
        // true, the path is G/T/ifsservice/usermgt/v2/users/me; otherwise it is
        // G/T/Mingle/SocialService.Svc/User/Detail, where G is the gateway and T is the tenant.
        if (isCloudSuiteMTEnv) {
            return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + "/ifsservice/usermgt/v2/users/me";
        } else {
            return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + "/Mingle/SocialService.Svc/User/Detail";
        }
    }

    public boolean isCreate()

    {
        return isCreate;
    }

    public void setCreate(boolean isCreate)

    {
        this.isCreate = isCreate;
    }

    public String getURL() {
        // Gateway and tenant are read fresh on each call, so an empty stored gateway or tenant
        // yields a path with an empty prefix rather than an error.
        return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + URL;
    }

    public String getCOMPANY_URL() {
        return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + COMPANY_URL;
    }

    /**
     * Builds the stream URL for one stored item. itemId is inserted as given, without URL
     * encoding. "%24" is the percent-encoding of "$", so the query parameter sent is
     * "$webdav=false".
     */
    public String loadAssetURL(String itemId) {
        return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + "/IDM/api/items/" + itemId + "/resource/stream?%24webdav=false";
    }

    /**
     * The current bearer token. It is empty until setBearer is called.
     */
    private String m_bearer = "";

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getMonthDescription() {
        return monthDescription;
    }

    public void setMonthDescription(String monthDescription) {
        this.monthDescription = monthDescription;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    private boolean isItemSearch = false;

    public boolean isItemSearch() {
        return isItemSearch;
    }

    public void setItemSearch(boolean itemSearch) {
        isItemSearch = itemSearch;
    }

    public String getBearer() {
        return m_bearer;
    }

    public void setBearer(String bearer) {
        m_bearer = bearer;
    }

    /**
     * This flag allows to know whether user already authorized or Not.
     */
    private boolean m_isAuthorized = false;

    public boolean isAuthorized() {
        return m_isAuthorized;
    }

    public void setIsAuthorized(boolean isAuthorized) {
        m_isAuthorized = isAuthorized;
    }

    /**
     * This flag allows to refresh the access token whenever it has expired.
     */
    private boolean m_isAccessTokenExpired = false;

    public boolean isAccessTokenExpired() {
        return m_isAccessTokenExpired;
    }

    public void setIsAccessTokenExpired(boolean isAccessTokenExpired) {
        m_isAccessTokenExpired = isAccessTokenExpired;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    /**
     * This flag allows to open Login Activity. We can set this after successful
     * logout of user.
     */
    private boolean m_isLoggedOut = false;


    private String loggedInUserName;

    public String getLoggedInUserName() {
        return loggedInUserName;
    }

    public void setLoggedInUserName(String value) {
        loggedInUserName = value;
    }

    public boolean isLoggedOut() {
        return m_isLoggedOut;
    }

    public void setIsLoggedOut(boolean isLoggedOut) {
        m_isLoggedOut = isLoggedOut;
    }

    public String getCompanyDescription() {
        return companyDescription;
    }

    public void setCompanyDescription(String description) {
        this.companyDescription = description;
    }

    public String getSERIAL_SEARCH_URL() {
        return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + SERIAL_SEARCH_URL;
    }

    public String getITEM_SEARCH_URL() {
        return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + ITEM_SEARCH_URL;
    }

    public String getDIAGNOSTIC_URL() {
        return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + DIAGNOSTIC_URL;
    }

    public String getSOLDTOBP_URL() {
        return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + SOLDTOBP_URL;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean isDebug) {
        this.debugMode = isDebug;
    }

    /**
     * Both setIsReportGenerated and setReportGenerated write this same field.
     */
    private boolean isReportGenerated;

    public void setIsReportGenerated(boolean isReportGenerated) {
        this.isReportGenerated = isReportGenerated;
    }

    public boolean isReportGenerated() {
        return isReportGenerated;
    }

    public void setReportGenerated(boolean reportGenerated) {
        isReportGenerated = reportGenerated;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<CallRequestPriority> getPriorities() {
        return priorities;
    }

    public void setPriorities(ArrayList<CallRequestPriority> priorities) {
        this.priorities = priorities;
    }

    public ArrayList<CallRequestStatus> getStatuses() {
        return statuses;
    }

    public void setStatuses(ArrayList<CallRequestStatus> statuses) {
        this.statuses = statuses;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ArrayList<CallArray> getCallArray() {
        return callArrays;
    }

    public void setCallArray(ArrayList<CallArray> callArrays) {
        this.callArrays = callArrays;
    }

    /**
     * hasDiagnostics and isDiagnosticService are two separate flags, and neither setter changes
     * the other.
     */
    public boolean hasDiagnostics() {
        return hasDiagnostics;
    }

    public void setHasDiagnostics(boolean hasDiagnostics) {
        this.hasDiagnostics = hasDiagnostics;
    }

    private boolean isDiagnosticService = false;

    public boolean isDiagnosticService() {
        return isDiagnosticService;
    }

    public void setDiagnosticService(boolean diagnosticService) {
        isDiagnosticService = diagnosticService;
    }

    /**
     * Replaces the list reference, so a list obtained earlier from getItemsList no longer reflects
     * what this instance holds.
     */
    public void setItemsList(ArrayList<OrderItem> orderItemArrayList) {
        itemArrayList = orderItemArrayList;
    }

    public ArrayList<OrderItem> getItemsList() {
        return itemArrayList;
    }

    public String getCompanyFromSettings() {
        return companyFromSettings;
    }

    public void setCompanyFromSettings(String newComp) {
        companyFromSettings = newComp;
    }

    public boolean isInitialDataSet() {
        return isInitialDataSet;
    }

    public void setInitialDataSet(boolean initialDataSet) {
        isInitialDataSet = initialDataSet;
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        isDataChanged = dataChanged;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpPicture() {
        return empPicture;
    }

    public void setEmpPicture(String empPicture) {
        this.empPicture = empPicture;
    }

    public ArrayList<Company> getCompanies() {
        return companies;
    }

    public void setCompanies(ArrayList<Company> companies) {
        this.companies = companies;
    }

    public ArrayList<SoldToBP> getSoldToBPS() {
        return soldToBPS;
    }

    public void setSoldToBPS(ArrayList<SoldToBP> soldToBPS) {
        this.soldToBPS = soldToBPS;
    }

    public int getPriorityFromRes() {
        return priorityFromRes;
    }

    public void setPriorityFromRes(int priorityFromRes) {
        this.priorityFromRes = priorityFromRes;
    }
}
