/*
 * Represents a selectable priority entry that pairs a number with a description, a checked flag
 * and a PriorityEnum value, and round-trips all four through a Parcel. toString returns the
 * description, so the object can be shown directly as list text.
 */
package com.branerix.ln.callrequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class CallRequestPriority implements Parcelable {

    public static final Creator<CallRequestPriority> CREATOR = new Creator<CallRequestPriority>() {
        @Override
        public CallRequestPriority createFromParcel(Parcel in) {
            return new CallRequestPriority(in);
        }

        @Override
        public CallRequestPriority[] newArray(int size) {
            return new CallRequestPriority[size];
        }
    };

    public int priorityNumber;
    public String priorityDescription;
    public boolean isChecked;
    /**
     * Defaults to NONE so that writeToParcel's name() call has a value when the enum was never
     * set.
     */
    public PriorityEnum priorityEnum = PriorityEnum.NONE;

    public CallRequestPriority() {
    }

    public CallRequestPriority(int number, String description) {
        this.priorityNumber = number;
        this.priorityDescription = description;
    }

    protected CallRequestPriority(Parcel in) {
        priorityNumber = in.readInt();
        priorityDescription = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        isChecked = in.readByte() != 0;
        // The enum is stored by its constant name, so renaming a constant in PriorityEnum makes
        // valueOf throw when reading any Parcel written with the old name.
        priorityEnum = PriorityEnum.valueOf(in.readString());
    }

    public int getPriorityNumber() {
        return priorityNumber;
    }

    public void setPriorityNumber(int priorityNumber) {
        this.priorityNumber = priorityNumber;
    }

    public String getPriorityDescription() {
        return priorityDescription;
    }

    public void setPriorityDescription(String priorityDescription) {
        this.priorityDescription = priorityDescription;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(priorityNumber);
        dest.writeString(priorityDescription);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(priorityEnum.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns an empty string instead of null when no description is set.
        if (priorityDescription != null)
            return priorityDescription;
        return "";
    }
}
