/*
 * Keeps the attachments for the current session in one eagerly created instance. It holds two
 * separate lists, one for the working attachments and one marked for viewing only, plus a count
 * and two flags. The class never derives any of these values from the others: the count is not
 * tied to either list's size, so callers must keep them consistent.
 */
package com.branerix.ln.callrequests.properties;

import com.branerix.ln.callrequests.datamodels.Attachment;

import java.util.ArrayList;

/**
 * This class is responsible to store the attach files in current session
 */
public class AttachmentsProperties {

    /**
     * Created when the class loads, so every caller of getINSTANCE shares this one object.
     */
    public static final AttachmentsProperties INSTANCE = new AttachmentsProperties();

    private ArrayList<Attachment> m_attachmentsList = new ArrayList<>();
    private ArrayList<Attachment> m_listforViewOnly = new ArrayList<>();

    /**
     * Set only through setAttachmentsCount; adding to or removing from either list does not update
     * it.
     */
    private Integer m_attachmentsCount = 0;

    private boolean isPreviewAttached = false;

    public static AttachmentsProperties getINSTANCE() {

        return INSTANCE;
    }

    public ArrayList<Attachment> getListforViewOnly() {
        return m_listforViewOnly;
    }

    /**
     * Replaces the reference, so lists fetched earlier stay detached from this holder.
     */
    public void setListforViewOnly(ArrayList<Attachment> m_listforViewOnly) {
        this.m_listforViewOnly = m_listforViewOnly;
    }

    public ArrayList<Attachment> getAttachmentsList() {
        return m_attachmentsList;
    }

    public void setAttachmentsList(ArrayList<Attachment> attachmentsList) {
        m_attachmentsList = attachmentsList;
    }

    public boolean isAttach() {
        return isAttach;
    }

    public void setAttach(boolean attach) {
        isAttach = attach;
    }

    /**
     * Defaults to false, like the other boolean flags.
     */
    private boolean isAttach;

    public Integer getAttachmentsCount() {
        return m_attachmentsCount;
    }

    public void setAttachmentsCount(Integer attachedCount) {
        m_attachmentsCount = attachedCount;
    }

    public boolean isPreviewAttached() {
        return isPreviewAttached;
    }

    public void setPreviewAttached(boolean previewAttached) {
        isPreviewAttached = previewAttached;
    }
}
