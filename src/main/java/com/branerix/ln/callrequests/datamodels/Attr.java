package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One document attribute, e.g. name and qual "MDS_id1", type 1 (text), value the call id.
 */
public class Attr {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("qual")
    private String qual;
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("value")
    private String value;

    public Attr(String name, String qual, int type, String value) {
        this.name = name;
        this.qual = qual;
        this.type = type;
        this.value = value;
    }
}
