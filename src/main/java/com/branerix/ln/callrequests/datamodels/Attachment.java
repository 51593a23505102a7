/*
 * Carries an attachment between Android components as a Parcelable. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, and CREATOR connects the two when a
 * Parcel is unpacked. videoThumbnail is not written, so any copy rebuilt from a Parcel has a null
 * thumbnail.
 */
package com.branerix.ln.callrequests.datamodels;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attached file: a new local file (base64, uri, imagePath) or one stored in the document
 * store (PID and URLs). attachmentType is "image" or "video". fileSize is in the unit of
 * Utils.getFileSize.
 */
public class Attachment implements Parcelable {

    /**
     * Parcelable requires this static CREATOR; Android calls it to rebuild an Attachment, or an
     * array of them, from a Parcel.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
    private String fileName;
    private String PID;
    private String imageThumbnail;
    private String imagePreview;
    private String videoUrl;
    private String attachmentType;
    private String fileType;
    /**
     * Written and read as an int, so its value must fit in 32 bits.
     */
    private int fileSize;
    private String base64;
    private Uri uri;
    private String imagePath;
    /**
     * Kept in memory only; it does not travel in a Parcel.
     */
    private Bitmap videoThumbnail;

    public Attachment() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected Attachment(Parcel in) {
        fileName = in.readString();
        PID = in.readString();
        imageThumbnail = in.readString();
        imagePreview = in.readString();
        videoUrl = in.readString();
        attachmentType = in.readString();
        fileType = in.readString();
        fileSize = in.readInt();
        base64 = in.readString();
        // The Uri class loader lets readParcelable create the Uri object that writeParcelable
        // stored.
        uri = in.readParcelable(Uri.class.getClassLoader());
        imagePath = in.readString();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getImageThumbnail() {
        return imageThumbnail;
    }

    public void setImageThumbnail(String imageThumbnail) {
        this.imageThumbnail = imageThumbnail;
    }

    public String getImagePreview() {
        return imagePreview;
    }

    public void setImagePreview(String imagePreview) {
        this.imagePreview = imagePreview;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must be read at the same position in the Parcel constructor;
        // otherwise every value after it shifts and is read into the wrong field.
        dest.writeString(fileName);
        dest.writeString(PID);
        dest.writeString(imageThumbnail);
        dest.writeString(imagePreview);
        dest.writeString(videoUrl);
        dest.writeString(attachmentType);
        dest.writeString(fileType);
        dest.writeInt(fileSize);
        dest.writeString(base64);
        // The flags are passed on to the Uri, so its own parcelling follows the same write rules.
        dest.writeParcelable(uri, flags);
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields holds a file descriptor.
        return 0;
    }
}
