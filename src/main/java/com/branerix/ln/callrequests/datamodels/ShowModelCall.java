/*
 * Groups a list of CallRequest objects with user, company and month text as plain fields; unlike
 * most of the other models, it is not Parcelable.
 */
package com.branerix.ln.callrequests.datamodels;

import java.util.ArrayList;

public class ShowModelCall  {

    /**
     * Starts empty, but setCallRequests replaces the list itself, so the caller's list is shared,
     * not copied.
     */
    ArrayList<CallRequest> callRequests = new ArrayList<CallRequest>();

    private String User;
    private String Company;
    private String monthDescription;


    public ArrayList<CallRequest> getCallRequests() {
        return callRequests;
    }

    public void setCallRequests(ArrayList<CallRequest> callRequests) {
        this.callRequests = callRequests;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        User = user;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public String getMonthDescription() {
        return monthDescription;
    }

    public void setMonthDescription(String monthDescription) {
        this.monthDescription = monthDescription;
    }
}
