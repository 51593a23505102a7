/*
 * Holds a company's number, description, type and two flags. It parcels them in field order and
 * shows them as list text through toString.
 */
package com.branerix.ln.callrequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class Company implements Parcelable {

    public String companyNumber;
    public String companyDesc;
    public String companyType;
    public boolean isSitesActive;
    public boolean isChecked;


    public Company() {
    }

    protected Company(Parcel in) {
        companyNumber = in.readString();
        companyDesc = in.readString();
        companyType = in.readString();
        // The two flags are read as one byte each, nonzero meaning true, in the order
        // writeToParcel writes them.
        isSitesActive = in.readByte() != 0;
        isChecked = in.readByte() != 0;
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    @Override
    public String toString() {
        // For number 100 and description Main this gives 100  -  Main, with two spaces on each
        // side of the dash; with no description it returns companyNumber as is.
        if (companyDesc != null)
            return companyNumber + "  -  " + companyDesc;
        return companyNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyNumber);
        dest.writeString(companyDesc);
        dest.writeString(companyType);
        dest.writeByte((byte) (isSitesActive ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
