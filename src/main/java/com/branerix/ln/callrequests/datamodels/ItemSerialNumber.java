/*
 * Wraps one serial number with a checked flag so it can be selected in a list, passed through a
 * Parcel and shown as text through toString.
 */
package com.branerix.ln.callrequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemSerialNumber implements Parcelable {

    public static final Creator<ItemSerialNumber> CREATOR = new Creator<ItemSerialNumber>() {
        @Override
        public ItemSerialNumber createFromParcel(Parcel in) {
            return new ItemSerialNumber(in);
        }

        @Override
        public ItemSerialNumber[] newArray(int size) {
            return new ItemSerialNumber[size];
        }
    };
    private String serialNumber;
    public boolean isChecked;

    /**
     * The only public constructor needs a serial number; isChecked starts false.
     */
    public ItemSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    protected ItemSerialNumber(Parcel in) {
        serialNumber = in.readString();
        // The read order matches writeToParcel: the string first, then one byte for the flag,
        // nonzero meaning true.
        isChecked = in.readByte() != 0;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String itemSerialNumber) {
        this.serialNumber = itemSerialNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns an empty string instead of null when no number is set, so display code gets text in
     * both cases.
     */
    @Override
    public String toString() {
        if (serialNumber != null)
            return serialNumber;
        return "";
    }
}
