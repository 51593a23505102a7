/*
 * Holds one call's eight text fields behind plain getters and setters, with no parsing, validation
 * or Parcelable support, so each value comes back exactly as it was set. The same eight fields
 * appear again in CallArray, which adds engineer, solution, comment and a second date, and which
 * can travel through a Parcel.
 */
package com.branerix.ln.callrequests.datamodels;

public class Call {

    private String Status;
    private String CallID;
    private String ProblemDescription;
    private String Priority;
    private String Item;
    private String SerialNumber;
    private String soldToBP;
    /**
     * Dates are kept as strings and nothing here parses or checks their format, so every caller
     * must use the same layout.
     */
    private String CreationDate;

    public String getCallID() {
        return CallID;
    }
    public void setCallID(String callID) {
        CallID = callID;
    }
    public String getProblemDescription() {
        return ProblemDescription;
    }
    public void setProblemDescription(String problemDescription) {
        ProblemDescription = problemDescription;
    }
    public String getSoldToBP() {
        return soldToBP;
    }
    public void setSoldToBP(String soldToBP) {
        this.soldToBP = soldToBP;
    }
    public String getPriority() {
        return Priority;
    }
    public void setPriority(String priority) {
        Priority = priority;
    }
    public String getItem() {
        return Item;
    }
    public void setItem(String item) {
        Item = item;
    }
    public String getSerialNumber() {
        return SerialNumber;
    }
    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }
    public String getStatus() {
        return Status;
    }
    public void setStatus(String status) {
        Status = status;
    }
    public String getCreationDate() {
        return CreationDate;
    }
    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }
}
