/*
 * Represents one media item as a URI, a thumbnail, pending and failed flags and a message type,
 * and carries it across components through an Android Parcel. writeToParcel writes the fields that
 * the Parcel constructor reads back, in the same order. Only the failed flag can change after
 * construction.
 */
package com.renleTro.fileExplorer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.renleTro.fileExplorer.enums.MessageType;

/**
 * Media wrapper providing a unique representation of a media item.
 * Parcelable interface allows this class to be passed between activities as intent extra and as a fragment argument.
 */
public class Media implements Parcelable {
    private String mediaUri;
    private String thumbnail;
    private boolean pending;
    private boolean failed;
    private MessageType messageType;

    public Media(String mediaUri, String thumbnail, boolean pending, boolean failed, MessageType messageType) {
        this.mediaUri = mediaUri;
        this.pending = pending;
        this.failed = failed;
        this.thumbnail = thumbnail;
        this.messageType = messageType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: URI, thumbnail, pending, failed,
     * then the type.
     */
    public Media(Parcel in) {
        this.mediaUri = in.readString();
        this.thumbnail = in.readString();
        this.pending = in.readByte() != 0;
        this.failed = in.readByte() != 0;

        // Decodes the type by ordinal. A value of 1 gives PHOTO, and everything else goes to
        // messageTypeOf, which keeps only VIDEO (2), so a SYSTEM value of 3 comes back as TEXT.
        byte messageTypeByte = in.readByte();
        if (messageTypeByte == MessageType.PHOTO.ordinal()) {
            this.messageType = MessageType.PHOTO;
        } else {
            this.messageType = messageTypeOf(messageTypeByte);
        }
    }

    /**
     * Provides message type for received byte.
     *
     * @param messageTypeByte Parcelable byte representing message type
     * @return VIDEO for the video ordinal, TEXT otherwise.
     */
    private MessageType messageTypeOf(int messageTypeByte) {
        // Compares against ordinal() rather than getValue(). For VIDEO both are 2.
        if (messageTypeByte == MessageType.VIDEO.ordinal()) {
            return MessageType.VIDEO;
        }
        return MessageType.TEXT;
    }

    /**
     * Android uses this static CREATOR field to rebuild Media objects and arrays from a Parcel.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mediaUri);
        dest.writeString(this.thumbnail);
        dest.writeInt(pending ? 1 : 0);
        dest.writeInt(failed ? 1 : 0);
        // The type is written as its ordinal, so a null messageType throws NullPointerException
        // here.
        dest.writeInt(this.messageType.ordinal());

    }

    /**
     * failed is the only field with a setter. Every other field is fixed by the constructors.
     */
    public boolean isFailure() {
        return failed;
    }

    public void setFailure(boolean failed) {
        this.failed = failed;
    }

    public MessageType getType() {
        return messageType;
    }
}
