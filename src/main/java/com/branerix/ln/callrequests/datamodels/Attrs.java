/*
 * Gson writes the attribute list under the key "attr"; only setAttr fills it.
 */
package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The attributes of a document: {"attr": [ ... ]}.
 */
public class Attrs {
    @Expose
    @SerializedName("attr")
    private List<Attr> attr;

    public void setAttr(List<Attr> attr) {
        this.attr = attr;
    }
}
