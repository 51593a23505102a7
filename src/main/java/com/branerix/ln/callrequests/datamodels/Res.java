package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One file of a document. An upload sends the content as base64 with an empty url; a search
 * reply gives the url to fetch it from instead.
 */
public class Res {
    @Expose
    @SerializedName("base64")
    private String base64;
    @Expose
    @SerializedName("filename")
    private String filename;
    @Expose
    @SerializedName("mimetype")
    private String mimetype;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("size")
    private int size;

    public Res(String base64, String filename, String mimetype, String url, int size) {
        this.base64 = base64;
        this.filename = filename;
        this.mimetype = mimetype;
        this.url = url;
        this.size = size;
    }

    public String getFilename() {
        return filename;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getUrl() {
        return url;
    }
}
