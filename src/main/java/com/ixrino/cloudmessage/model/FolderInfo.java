/*
 * Describes a message folder by id, name and message count, and can be serialized. Two folders are
 * equal when their names match ignoring case. Id and count play no part, so a folder with a new
 * count still equals its older copy.
 */
package com.ixrino.cloudmessage.model;

import java.io.Serializable;
import java.util.Locale;

public class FolderInfo implements Serializable {
    private static final long serialVersionUID = 121L;

    /**
     * Stays -1 unless set through the three-argument constructor or setFolderId, as with
     * FolderInfo("Draft", 0).
     */
    private int folderId = -1;
    private int messageCount;
    private String folderName = "";

    public FolderInfo() {
    }

    public FolderInfo(int folderId, String folderName, int messageCount) {
        this.folderId = folderId;
        this.messageCount = messageCount;
        this.folderName = folderName;
    }

    public FolderInfo(String folderName, int messageCount) {
        this.messageCount = messageCount;
        this.folderName = folderName;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public String toString() {
        return this.folderName;
    }

    @Override
    public boolean equals(Object object) {
        // The name must be non-null on both sides, and the same holds for hashCode.
        return (object instanceof FolderInfo)
                && (((FolderInfo) object).folderName.equalsIgnoreCase(folderName));
    }

    // case-insensitive to stay consistent with equals
    @Override
    public final int hashCode() {
        return folderName.toLowerCase(Locale.ROOT).hashCode();
    }
}
