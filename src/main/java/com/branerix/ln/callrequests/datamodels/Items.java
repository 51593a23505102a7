package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "items" object of a document store reply, holding the documents found or created.
 */
public class Items {
    @Expose
    @SerializedName("item")
    private List<Item> item;

    public List<Item> getItem() {
        return item;
    }
}
