/*
 * Drives a pager of attachment pages, one inflated view per attachment, showing the file name, a
 * picture and, for videos, a play button. Images come from a local file path, from Base64 data, or
 * from the owning AttachmentsActivity by thumbnail and PID. Videos use a stored thumbnail or a
 * download through the activity. Tapping a page opens VideoActivity or AttachmentsPreviewActivity,
 * with extras chosen by where the attachment's data lives. The page view is itself the key object
 * returned to the pager; it is added on instantiate and removed on destroy.
 */
package com.branerix.ln.callrequests.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.activities.AttachmentsActivity;
import com.branerix.ln.callrequests.activities.AttachmentsPreviewActivity;
import com.branerix.ln.callrequests.activities.BaseActivity;
import com.branerix.ln.callrequests.activities.VideoActivity;
import com.branerix.ln.callrequests.datamodels.Attachment;
import com.branerix.ln.callrequests.properties.AttachmentsProperties;

import java.util.ArrayList;

/**
 * Adapter used for the attachments screen to show the images or movies.
 */

public class CustomPageAdapter extends PagerAdapter {

    private AttachmentsActivity m_activity;
    private ArrayList<Attachment> m_attachmentList = new ArrayList<>();

    public CustomPageAdapter(AttachmentsActivity activity, ArrayList<Attachment> attachmentsList) {
        m_activity = activity;
        this.m_attachmentList = attachmentsList;
    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering. createBitmap resizes the
     * bounds to fit, so a 4000x3000 source turned 90 degrees comes out 3000x4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public int getCount() {
        return m_attachmentList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity test, since the key object returned by instantiateItem is the page view itself.
        return view == ((View) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final Attachment a_attachment = m_attachmentList.get(position);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Inflated without a root; the view is attached to the container at the end of this
        // method.
        View v = inflater.inflate(R.layout.attachment_item, null);

        ImageView m_img = (ImageView) v.findViewById(R.id.attachment_item_imageView_image);
        if (a_attachment.getFileName() != null) {
            TextView fileNameText = (TextView) v.findViewById(R.id.fileNameText);
            fileNameText.setText(a_attachment.getFileName());
        }
        // Types are compared ignoring case. No type, or one other than image or video (a PDF),
        // shows no picture, and tapping it does nothing.
        if ("image".equalsIgnoreCase(a_attachment.getAttachmentType())) {
            v.findViewById(R.id.playButton).setVisibility(View.GONE);
            if (a_attachment.getBase64() != null) {

                // File types are compared exactly, so only these three lower-case MIME strings are
                // decoded. Any other image type shows the generic attachment icon.
                if (a_attachment.getFileType().equals("image/jpeg")
                        || a_attachment.getFileType().equals("image/png")
                        || a_attachment.getFileType().equals("image/jpg")) {
                    // A stored local path takes precedence over the Base64 data when both exist.
                    if (!TextUtils.isEmpty(a_attachment.getImagePath())) {
                        m_img.setImageBitmap(BitmapFactory.decodeFile(a_attachment.getImagePath()));
                    } else {
                        byte[] img = Base64.decode(a_attachment.getBase64(), Base64.DEFAULT);
                        m_img.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
                    }
                } else {
                    m_img.setImageResource(R.drawable.attach_file);
                }

            } else {

                // Without Base64 data, the activity is asked to fill the view from the thumbnail,
                // keyed by PID.
                m_activity.loadImage(m_img, a_attachment.getImageThumbnail(), a_attachment.getPID());

            }
        } else if ("video".equalsIgnoreCase(a_attachment.getAttachmentType())) {
            v.findViewById(R.id.playButton).setVisibility(View.VISIBLE);
            if (a_attachment.getBase64() == null) {
                m_activity.dismissProgress();
                downloadVideo(a_attachment, m_img);

            } else {
                // A video with Base64 data relies on a thumbnail bitmap already stored on the
                // attachment.
                m_img.setImageBitmap(a_attachment.getVideoThumbnail());
            }
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("video".equalsIgnoreCase(a_attachment.getAttachmentType())) {
                    // A content URI, when present, is passed as a string. Otherwise the file name
                    // and the remote video URL go instead. Both paths use the same address key,
                    // including its leading space, so the reading side must use that exact key.
                    if (a_attachment.getUri() != null) {
                        Intent i = new Intent(m_activity, VideoActivity.class);
                        i.putExtra(" videouri", a_attachment.getUri().toString());
                        i.putExtra("PID", a_attachment.getPID());
                        m_activity.startActivity(i);
                    } else {
                        Intent i = new Intent(m_activity, VideoActivity.class);
                        i.putExtra("videoname", a_attachment.getFileName());
                        i.putExtra(" videouri", a_attachment.getVideoUrl());
                        i.putExtra("PID", a_attachment.getPID());
                        m_activity.startActivity(i);
                    }
                } else if ("image".equalsIgnoreCase(a_attachment.getAttachmentType())) {
                    Intent i = new Intent(m_activity, AttachmentsPreviewActivity.class);
                    if (!TextUtils.isEmpty(a_attachment.getImagePath())) {
                        // The preview flag on the shared properties singleton is set before the
                        // activity starts. It is false for a local file path and true for URI or
                        // remote previews.
                        AttachmentsProperties.getINSTANCE().setPreviewAttached(false);
                        i.putExtra("PREVIEW", a_attachment.getImagePath());

                    } else {
                        AttachmentsProperties.getINSTANCE().setPreviewAttached(true);
                        if (a_attachment.getUri() != null) {
                            // The read grant lets the preview activity open the content URI.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.putExtra("PREVIEW_URI", a_attachment.getUri().toString());

                        } else {
                            i.putExtra("PID", a_attachment.getPID());
                            i.putExtra("PREVIEW_URL", a_attachment.getImagePreview());
                        }

                    }
                    m_activity.startActivity(i);
                }
            }
        });
        container.addView(v);
        return v;
    }

    private void downloadVideo(final Attachment a_attachment, final ImageView m_img) {
        // The listener repeats the same download once the activity reports the permission as
        // granted.
        m_activity.downloadVideo(m_img, a_attachment.getImageThumbnail(), a_attachment.getPID(), a_attachment.getFileName(), new BaseActivity.Listener() {
            @Override
            public void onPermissionGranted() {
                downloadVideo(a_attachment, m_img);
            }
        });

    }

    public ArrayList<Attachment> getAttachments() {
        // Returns the live list the pager reads.
        return m_attachmentList;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added.
        container.removeView((View) object);
    }

    public void updateAttachments(ArrayList<Attachment> attachments) {
        // Swaps the list by reference without notifying. Callers must call notifyDataSetChanged
        // for the pager to show the change.
        this.m_attachmentList = attachments;
    }

}
