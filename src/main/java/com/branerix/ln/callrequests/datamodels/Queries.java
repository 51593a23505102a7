/*
 * Gson model that carries a list of Query objects under the JSON key "query"; it offers only a
 * setter.
 */
package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Queries {
    @Expose
    @SerializedName("query")
    private List<Query> query;

    public void setQuery(List<Query> query) {
        this.query = query;
    }
}
