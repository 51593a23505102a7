package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Document store reply: {"items": {"item": [ ... ]}}. items is null when the key is absent.
 */
public class IdmMainDoc {
    @Expose
    @SerializedName("items")
    private Items items;

    public Items getItems() {
        return items;
    }
}
