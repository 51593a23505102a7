/*
 * Holds a business partner code, its name and a checked flag, parcels them in that order and
 * renders them as list text through toString.
 */
package com.branerix.ln.callrequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class SoldToBP implements Parcelable {

    public static final Creator<SoldToBP> CREATOR = new Creator<SoldToBP>() {
        @Override
        public SoldToBP createFromParcel(Parcel in) {
            return new SoldToBP(in);
        }

        @Override
        public SoldToBP[] newArray(int size) {
            return new SoldToBP[size];
        }
    };
    public String businessPartnerCode;
    public String soldToBPname;
    public boolean isChecked;

    public SoldToBP() {
    }

    protected SoldToBP(Parcel in) {
        businessPartnerCode = in.readString();
        soldToBPname = in.readString();
        // The flag is read as one byte, nonzero meaning true.
        isChecked = in.readByte() != 0;
    }

    /**
     * With code 10 and name North this gives 10  -  North; without a name only the code is
     * returned, which may itself be null.
     */
    @Override
    public String toString() {
        if (soldToBPname != null)
            return businessPartnerCode + "  -  " + soldToBPname;
        return businessPartnerCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessPartnerCode);
        dest.writeString(soldToBPname);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
