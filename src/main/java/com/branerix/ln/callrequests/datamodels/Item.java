/*
 * Maps one JSON object onto seventeen fields through Gson. Each field's @SerializedName gives the
 * exact JSON key it is read from and written to. Three fields hold nested objects of type Attrs,
 * Resrs and Acl, which Gson fills recursively. Apart from getters and setters, the only behavior
 * is toString, which prints every field.
 */
package com.branerix.ln.callrequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {
    @Expose
    @SerializedName("createdBy")
    private String createdBy;
    @Expose
    @SerializedName("createdByName")
    private String createdByName;
    /**
     * Timestamps are kept as raw strings exactly as they appear in the JSON; no date parsing
     * happens here.
     */
    @Expose
    @SerializedName("createdTS")
    private String createdTS;
    @Expose
    @SerializedName("lastChangedBy")
    private String lastChangedBy;
    @Expose
    @SerializedName("lastChangedByName")
    private String lastChangedByName;
    @Expose
    @SerializedName("lastChangedTS")
    private String lastChangedTS;
    @Expose
    @SerializedName("filename")
    private String filename;
    /**
     * size is a String, so Gson stores a numeric JSON value in its text form and callers doing
     * arithmetic must parse it themselves.
     */
    @Expose
    @SerializedName("size")
    private String size;
    @Expose
    @SerializedName("pid")
    private String pid;
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * version is kept as an opaque string; nothing here compares or orders versions.
     */
    @Expose
    @SerializedName("version")
    private String version;
    @Expose
    @SerializedName("reprItem")
    private String reprItem;
    /**
     * displayName and entityName are returned unchanged; toString is the only method that reads
     * several fields together.
     */
    @Expose
    @SerializedName("displayName")
    private String displayName;
    @Expose
    @SerializedName("entityName")
    private String entityName;
    /**
     * The three nested objects stay null when their key is missing from the JSON, so callers must
     * check them before reading into them.
     */
    @Expose
    @SerializedName("attrs")
    private Attrs attrs;
    @Expose
    @SerializedName("resrs")
    private Resrs resrs;
    @Expose
    @SerializedName("acl")
    private Acl acl;

    /**
     * The accessors read and write the fields directly, so the nested objects returned are the
     * same instances Gson created.
     */
    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public String getCreatedTS() {
        return createdTS;
    }

    public void setCreatedTS(String createdTS) {
        this.createdTS = createdTS;
    }

    public String getLastChangedBy() {
        return lastChangedBy;
    }

    public void setLastChangedBy(String lastChangedBy) {
        this.lastChangedBy = lastChangedBy;
    }

    public String getLastChangedByName() {
        return lastChangedByName;
    }

    public void setLastChangedByName(String lastChangedByName) {
        this.lastChangedByName = lastChangedByName;
    }

    public String getLastChangedTS() {
        return lastChangedTS;
    }

    public void setLastChangedTS(String lastChangedTS) {
        this.lastChangedTS = lastChangedTS;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReprItem() {
        return reprItem;
    }

    public void setReprItem(String reprItem) {
        this.reprItem = reprItem;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public void setAttrs(Attrs attrs) {
        this.attrs = attrs;
    }

    public Resrs getResrs() {
        return resrs;
    }

    public void setResrs(Resrs resrs) {
        this.resrs = resrs;
    }

    public Acl getAcl() {
        return acl;
    }

    public void setAcl(Acl acl) {
        this.acl = acl;
    }

    /**
     * Builds the text by plain concatenation, so unset strings print as null inside the quotes,
     * for example filename='null', and the nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "Item{" +
                "createdBy='" + createdBy + '\'' +
                ", createdByName='" + createdByName + '\'' +
                ", createdTS='" + createdTS + '\'' +
                ", lastChangedBy='" + lastChangedBy + '\'' +
                ", lastChangedByName='" + lastChangedByName + '\'' +
                ", lastChangedTS='" + lastChangedTS + '\'' +
                ", filename='" + filename + '\'' +
                ", size='" + size + '\'' +
                ", pid='" + pid + '\'' +
                ", id='" + id + '\'' +
                ", version='" + version + '\'' +
                ", reprItem='" + reprItem + '\'' +
                ", displayName='" + displayName + '\'' +
                ", entityName='" + entityName + '\'' +
                ", attrs=" + attrs +
                ", resrs=" + resrs +
                ", acl=" + acl +
                '}';
    }
}
