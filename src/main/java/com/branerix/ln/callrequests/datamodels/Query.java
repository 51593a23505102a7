/*
 * Gson model for one search expression, kept under the JSON key "entities"; it has a setter and no
 * getter.
 */
package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One search expression, e.g. /MDS_GenericDocument[@MDS_id1 = "42"].
 */
public class Query {
    @Expose
    @SerializedName("entities")
    private String entities;

    public void setEntities(String entities) {
        this.entities = entities;
    }
}
