/*
 * Gson writes the single item under "item"; it stays null until setItem is called.
 */
package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Document store create request: {"item": { ... }}.
 */
public class IDMCreate {
    @Expose
    @SerializedName("item")
    private Item item;

    public void setItem(Item item) {
        this.item = item;
    }
}
