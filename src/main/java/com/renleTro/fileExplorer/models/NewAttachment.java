/*
 * An Attachment subclass for a file sent as a message. It adds ids, a local path, upload and
 * broken flags, a duration text, a unique name and a selection state. The object moves between
 * components as an Android Parcel: writeToParcel and readNewAttachment must keep the same field
 * order and encodings. equals compares the path, both names and the type, while hashCode uses only
 * the names and the type.
 */
package com.renleTro.fileExplorer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class represents an attachment that is sent as a message.
 */
public class NewAttachment extends Attachment implements android.os.Parcelable, Serializable {

    private static final long serialVersionUID = -3461247001484315338L;
    /**
     * Set only by the second constructor. The first constructor leaves obMID and id at 0.
     */
    private int obMID;
    private int id;
    private String filePath;
    private boolean uploaded;
    private String mediaDuration;
    private String uniqueName;
    private boolean broken;
    /**
     * Held as 0 or 1 through setSelection. It is not written to the Parcel, so a copy read back
     * starts unselected, and equals ignores it.
     */
    private int selected;

    public NewAttachment(String fileName, String displayName, MediaTypesEnum fileType, Long fileSize, String filePath, boolean uploaded, String uniqueName) {
        super();
        setFileName(fileName);
        setDisplayFileName(displayName);
        setFileType(fileType);
        setFileSize(fileSize);
        this.filePath = filePath;
        this.uploaded = uploaded;
        // Starts as "N/A", the same placeholder setMediaDuration uses for a null or empty value.
        mediaDuration = "N/A";
        this.uniqueName = uniqueName;
    }

    public NewAttachment(int id, int obMID, String fileName, String displayName, MediaTypesEnum fileType, Long fileSize, String filePath, boolean uploaded,
            String uniqueName) {
        super();
        this.id = id;
        this.obMID = obMID;
        setFileName(fileName);
        setDisplayFileName(displayName);
        setFileType(fileType);
        setFileSize(fileSize);
        this.filePath = filePath;
        this.uploaded = uploaded;
        mediaDuration = "N/A";
        this.uniqueName = uniqueName;
    }

    public int getObMID() {
        return obMID;
    }

    public int getID() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Boxes the primitive flag into a Boolean on each call.
     */
    public Boolean getIsUploaded() {
        return uploaded;
    }

    public void setIsUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean getSelection() {
        return selected == 1;
    }

    public void setSelection(boolean selection) {
        this.selected = (selection) ? 1 : 0;
    }

    public boolean isBroken() {
        return broken;
    }

    public void setBroken(boolean broken) {
        this.broken = broken;
    }

    /**
     * A raw Creator type, whose createFromParcel returns a NewAttachment built by
     * readNewAttachment.
     */
    @SuppressWarnings("rawtypes")
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public NewAttachment createFromParcel(Parcel in) {
            return readNewAttachment(in);
        }

        @Override
        public NewAttachment[] newArray(int size) {
            return newNewAttachmentArray(size);
        }

        public NewAttachment readNewAttachment(Parcel in) {
            int id = in.readInt();
            int obMID = in.readInt();
            long fileSize = in.readLong();
            String fileName = in.readString();
            String displayName = in.readString();

            // The media type travels as its constant name and is resolved with valueOf, so an
            // unknown name throws IllegalArgumentException.
            String mediaType = in.readString();
            String filePath = in.readString();
            // The uploaded flag is read into a one-element array, the same length as the array
            // writeToParcel writes.
            boolean[] isUploadedArray = { false };
            in.readBooleanArray(isUploadedArray);
            boolean isUploaded = isUploadedArray[0];
            String mediaDuration = in.readString();
            String uniqueName = in.readString();
            // The broken flag is read as an int, and only 1 counts as true.
            boolean isBroken = in.readInt() == 1 ? true : false;

            NewAttachment newAttachment = new NewAttachment(id, obMID, fileName, displayName, Attachment.MediaTypesEnum.valueOf(mediaType), Long.valueOf(fileSize),
                    filePath, isUploaded, uniqueName);
            // Applied after construction because the constructor always sets "N/A". An empty
            // parcelled duration also becomes "N/A".
            newAttachment.setMediaDuration(mediaDuration);
            newAttachment.setBroken(isBroken);
            return newAttachment;
        }

        public NewAttachment[] newNewAttachmentArray(int size) {
            return new NewAttachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(obMID);
        // getFileSize returns a Long that is unboxed for writeLong, so a null size throws
        // NullPointerException.
        dest.writeLong(getFileSize());
        dest.writeString(getFileName());
        // Writes the display name after fallback, so an object with no display name and fileName
        // "a.jpg" comes back with display name "a.jpg" set explicitly.
        dest.writeString(getDisplayFileName());
        // The type's name is written so readNewAttachment can resolve it with valueOf. A null type
        // throws NullPointerException here.
        dest.writeString(getFileType().toString());
        dest.writeString(filePath);
        dest.writeBooleanArray(new boolean[] { uploaded });
        dest.writeString(mediaDuration);
        dest.writeString(uniqueName);
        dest.writeInt(broken ? 1 : 0);

    }

    @Override
    public String toString() {
        return "NewAttachment [filePath=" + filePath + ", isUploaded=" + uploaded + ", obMID=" + obMID + ", id=" + id + ", isSelected=" + selected + "]";
    }

    public void setMediaDuration(String mediaDuration) {
        // A null or empty duration is stored as "N/A", so the getter never returns null or an
        // empty string.
        if (mediaDuration == null || mediaDuration.length() == 0) {
            this.mediaDuration = "N/A";
        } else {
            this.mediaDuration = mediaDuration;
        }
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    @Override
    public int hashCode() {
        // Leaves filePath out of the hash. Objects that equals accepts always agree on file name,
        // display name and type, so they hash the same.
        return Arrays.hashCode(new Object[] { getFileName(), getDisplayFileName(), getFileType() });
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof NewAttachment) {
            NewAttachment newAttachment = (NewAttachment) object;
            // The path is compared only when this object has one. A null path here skips the check
            // whatever the other object holds.
            if (filePath != null) {
                if (!filePath.equals(newAttachment.getFilePath())) {
                    return false;
                }
            }
            // Calls equals on this object's file name, so a null file name throws
            // NullPointerException instead of returning false.
            if (!getFileName().equals(newAttachment.getFileName())) {
                return false;
            }
            // Compares the display names after fallback, so an unset display name on an object
            // with fileName "a.jpg" matches an explicit "a.jpg".
            if (!getDisplayFileName().equals(newAttachment.getDisplayFileName())) {
                return false;
            }

            if (!getFileType().equals(newAttachment.getFileType())) {
                return false;
            }
            return true;
        }
        return false;
    }
}
