package com.branerix.ln.callrequests.datamodels;

/**
 * One call request status from the master data. statusColor is the drawable id of its badge, 0
 * when the id is not one of the known statuses.
 */
public class CallRequestStatus {

    private String statusId;
    private String statusDescription;
    private int statusColor;

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public int getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }
}
