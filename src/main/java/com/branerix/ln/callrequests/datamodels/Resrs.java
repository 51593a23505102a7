/*
 * Gson model for the "res" array of a document's files; getRes returns null until setRes runs or
 * Gson fills the field.
 */
package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The resources (files) of a document: {"res": [ ... ]}.
 */
public class Resrs {
    @Expose
    @SerializedName("res")
    private List<Res> res;

    public List<Res> getRes() {
        return res;
    }

    public void setRes(List<Res> res) {
        this.res = res;
    }
}
