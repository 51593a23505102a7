package com.branerix.ln.callrequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Selectable item with its serial numbers. isChecked marks the current choice.
 */
public class OrderItem implements Parcelable {

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };
    private String itemName;
    private String itemDescription;
    public boolean isChecked;
    /**
     * Starts empty, so callers can add serial numbers straight away.
     */
    private ArrayList<ItemSerialNumber> serialNumberArrayList = new ArrayList<>();

    public OrderItem() {
    }

    /**
     * Read order must match writeToParcel: name, description, checked flag, serial numbers.
     */
    protected OrderItem(Parcel in) {
        itemName = in.readString();
        itemDescription = in.readString();
        isChecked = in.readByte() != 0;
        in.readTypedList(serialNumberArrayList, ItemSerialNumber.CREATOR);
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public ArrayList<ItemSerialNumber> getSerialNumberArrayList() {
        return serialNumberArrayList;
    }

    @Override
    public String toString() {
        // Gives "ITEM01  -  Pump" for name ITEM01 and description "Pump". With no description only
        // the name is returned.
        if (itemDescription != null)
            return itemName + "  -  " + itemDescription;
        return itemName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemDescription);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeTypedList(serialNumberArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
