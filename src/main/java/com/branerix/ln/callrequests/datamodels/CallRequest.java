/*
 * Wraps a list of CallArray records so the whole list can pass through a Parcel as one object. It
 * writes the list with writeTypedList and rebuilds it through CallArray.CREATOR.
 */
package com.branerix.ln.callrequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CallRequest implements Parcelable {

    /**
     * Starts empty, but the three-argument constructor and setCalls replace it with whatever list
     * they are given, null included, and the caller's list is shared, not copied.
     */
    ArrayList<CallArray> calls = new ArrayList<>();


    protected CallRequest(Parcel in) {
        calls = in.createTypedArrayList(CallArray.CREATOR);
    }

    public static final Creator<CallRequest> CREATOR = new Creator<CallRequest>() {
        @Override
        public CallRequest createFromParcel(Parcel in) {
            return new CallRequest(in);
        }

        @Override
        public CallRequest[] newArray(int size) {
            return new CallRequest[size];
        }
    };

    public ArrayList<CallArray> getCalls() {
        return calls;
    }

    public void setCalls(ArrayList<CallArray> calls) {
        this.calls = calls;
    }

    public CallRequest() {
    }

    /**
     * Stores only callArray; the email and company number arguments are neither kept nor parceled.
     */
    public CallRequest(String userEmail, String companyNumber,ArrayList<CallArray> callArray) {

        this.calls =   callArray;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(calls);
    }
}
