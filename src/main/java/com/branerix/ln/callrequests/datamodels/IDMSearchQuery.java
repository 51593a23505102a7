package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Document store search in JSON form: {"queries": {"query": [{"entities": "..."}]}}.
 */
public class IDMSearchQuery {
    @Expose
    @SerializedName("queries")
    private Queries queries;

    public void setQueries(Queries queries) {
        this.queries = queries;
    }
}
