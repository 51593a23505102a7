/*
 * Carries one call record, including engineer, solution and comment text, across Android component
 * boundaries. It flattens all twelve string fields into a Parcel and rebuilds them in the same
 * order. CREATOR passes each Parcel to the protected constructor, which reads the strings back in
 * the sequence writeToParcel wrote them. CallRequest uses this CREATOR to read whole lists of
 * these records.
 */
package com.branerix.ln.callrequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class CallArray implements Parcelable {

    /**
     * The framework and CallRequest's createTypedArrayList both use this to rebuild instances;
     * newArray only allocates an array of nulls.
     */
    public static final Creator<CallArray> CREATOR = new Creator<CallArray>() {
        @Override
        public CallArray createFromParcel(Parcel in) {
            return new CallArray(in);
        }

        @Override
        public CallArray[] newArray(int size) {
            return new CallArray[size];
        }
    };
    private String Status;
    private String CallID;
    private String ProblemDescription;
    private String Priority;
    private String Item;
    private String SerialNumber;
    private String soldToBP;
    private String CreationDate;

    private String SupportEngineer;
    private String SolutionText;
    private String Comment;

    /**
     * CreationDate and createdDate are separate fields with their own accessors, and both are
     * written to and read from the Parcel.
     */
    private String createdDate;

    public CallArray() {
    }

    /**
     * Reads the twelve strings by position, not by name, so this order must match writeToParcel
     * exactly; it is not the declaration order, since Comment comes third. A new field must go in
     * at the same position in both methods, or every later field shifts into the wrong slot.
     */
    protected CallArray(Parcel in) {
        CallID = in.readString();
        ProblemDescription = in.readString();
        Comment = in.readString();
        soldToBP = in.readString();
        Priority = in.readString();
        Item = in.readString();
        SerialNumber = in.readString();
        Status = in.readString();
        CreationDate = in.readString();
        SupportEngineer = in.readString();
        SolutionText = in.readString();
        createdDate = in.readString();
    }

    public String getSupportEngineer() {
        return SupportEngineer;
    }
    public void setSupportEngineer(String supportEngineer) {
        SupportEngineer = supportEngineer;
    }
    public String getSolutionText() {
        return SolutionText;
    }
    public void setSolutionText(String solutionText) {
        SolutionText = solutionText;
    }
    public String getComment() {
        return Comment;
    }
    public void setComment(String comment) {
        Comment = comment;
    }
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


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so unset fields round-trip as null instead of failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CallID);
        dest.writeString(ProblemDescription);
        dest.writeString(Comment);
        dest.writeString(soldToBP);
        dest.writeString(Priority);
        dest.writeString(Item);
        dest.writeString(SerialNumber);
        dest.writeString(Status);
        dest.writeString(CreationDate);
        dest.writeString(SupportEngineer);
        dest.writeString(SolutionText);
        dest.writeString(createdDate);
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
