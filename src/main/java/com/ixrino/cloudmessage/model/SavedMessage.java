/*
 * Holds one message with its attachments, recipients, groups and flags. Identity uses the server
 * message ID when it is positive and otherwise the local ID; equals and hashCode follow the same
 * rule. isEqual separately compares content, to tell whether an edited copy differs. Several flags
 * are ints where 1 means true, and the font size falls back to a display-scaled default.
 */
package com.ixrino.cloudmessage.model;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.renleTro.fileExplorer.models.NewAttachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SavedMessage extends BaseModel implements Serializable {

    /**
     * Kept fixed so serialized copies of this class stay readable after its fields change.
     */
    private static final long serialVersionUID = 1L;

    private List<NewAttachment> messageAttachments = new ArrayList<>();
    private List<Group> messageRecp = new ArrayList<>();
    private List<Group> messageGroups = new ArrayList<>();

    /**
     * A value of 0 or below means there is no server ID yet, and localId identifies the message
     * instead.
     */
    private int messageID;
    private int localId;
    private String subject;
    private int isRead;
    private String body;
    private String createdBy;
    private String createdByID;
    private String attachmentType;
    private String timestamp;
    private int isPrivate;
    private int enableReplyAll;
    private int recpCount;
    private int readyToFetchID;
    private FolderInfo parentFolder;
    private boolean selected;
    private int isBroadcasted;
    private int parentMsgId;
    private PendingMessage.MessageType type;
    private boolean isSent;
    private float fontSize;
    /**
     * Holds a PendingMessage.PendingMessageStatus ordinal. The default 0 is QUEUED.
     */
    private int status;

    @Override
    public boolean equals(Object o) {

        // A positive messageID on this object decides equality by server ID. Otherwise localId is
        // compared, so two messages that both lack server IDs are equal when their localIds match.
        if ((o instanceof SavedMessage) && this.messageID == ((SavedMessage) o).messageID && this.messageID > 0) {
            return true;
        } else if ((o instanceof SavedMessage) && this.messageID <= 0 && ((SavedMessage) o).messageID <= 0 && this.localId == ((SavedMessage) o).localId) {
            return true;
        } else
            return false;

    }

    @Override
    public String toString() {
        // Shows only the ID followed by a newline, for example "42\n".
        return this.messageID + "\n";
    }

    public SavedMessage() {
    }

    public SavedMessage(int messageID) {
        this.messageID = messageID;
    }

    public SavedMessage(int messageID, int localId, String subject, int isRead,
                        String body, String createdBy, String createdByID,
                        String attachmentType, String timestamp, int isPrivate, int enableReplyAll,
                        int recpCount, int readyToFetchID, FolderInfo parentFolder,
                        int isBroadcasted, int parentMsgId, PendingMessage.MessageType type, boolean isSent) {
        super();
        this.messageID = messageID;
        this.localId = localId;
        this.subject = subject;
        this.isRead = isRead;
        this.body = body;
        this.createdBy = createdBy;
        this.createdByID = createdByID;
        this.attachmentType = attachmentType;
        this.timestamp = timestamp;
        this.isPrivate = isPrivate;
        this.enableReplyAll = enableReplyAll;
        this.recpCount = recpCount;
        this.readyToFetchID = readyToFetchID;
        this.parentFolder = parentFolder;
        this.selected = false;
        this.isBroadcasted = isBroadcasted;
        this.parentMsgId = parentMsgId;
        this.type = type;
        this.isSent = isSent;
        // Reads a display resource, so the application context must be available when this
        // constructor runs.
        this.fontSize = getDefaultFontSize();
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int isBroadcasted() {
        return isBroadcasted;
    }

    public void setBroadcasted(int isBroadcasted) {
        this.isBroadcasted = isBroadcasted;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        // A zero or negative size is replaced by the default, so fontSize is always positive.
        this.fontSize = (fontSize <= 0.0f) ? getDefaultFontSize() : fontSize;
    }

    private float getDefaultFontSize() {
        // Divides the pixel dimension by the screen density to get density-independent units. For
        // example, 32 px at density 2.0 gives 16.
        return MessageApplication.getContext().getResources().getDimension(R.dimen.changeable_font_size_default) / MessageApplication.getContext().getResources().getDisplayMetrics().density;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public PendingMessage.MessageType getMessageType() {
        return type;
    }

    public void setType(PendingMessage.MessageType type) {
        this.type = type;
    }

    private boolean isDraftUploaded;

    public boolean isDraftUploaded() {
        return isDraftUploaded;
    }

    public void setDraftUploaded(boolean isDraftUploaded) {
        this.isDraftUploaded = isDraftUploaded;
    }

    public int getParentMsgId() {
        return parentMsgId;
    }

    public void setParentMsgId(int parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public int getLocalId() {
        return localId;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * True only for exactly 1. Any other value, including 2, reads as unread, while enableReplyAll
     * treats any value of 1 or more as true.
     */
    public boolean getIsRead() {
        return isRead == 1;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByID() {
        return this.createdByID;
    }

    public String getAttType() {
        return attachmentType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Boolean getIsPrivate() {
        return isPrivate == 1;
    }

    public int getRecpCount() {
        return recpCount;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attType) {
        this.attachmentType = attType;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setIsRead(short isRead) {
        this.isRead = isRead;
    }

    public void setIsRead(int isRead) {
        // The cast to short wraps values outside its range, so 65537 is stored as 1.
        this.isRead = (short) isRead;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedByID(String createdByID) {
        this.createdByID = createdByID;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setRecpCount(int recpCount) {
        this.recpCount = recpCount;
    }

    public int getReadyToFetchID() {
        return readyToFetchID;
    }

    public void setReadyToFetchID(int readyToFetchID) {
        this.readyToFetchID = readyToFetchID;
    }

    public FolderInfo getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(FolderInfo parentFolder) {
        this.parentFolder = parentFolder;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean enableReplyAll() {
        return enableReplyAll >= 1;
    }

    public void setReplyAll(int enableReplyAll) {
        this.enableReplyAll = enableReplyAll;
    }

    public List<NewAttachment> getMessageAttachments() {
        return messageAttachments;
    }

    public void setMessageAttachments(List<NewAttachment> messageAttachments) {
        this.messageAttachments = messageAttachments;
    }

    public List<Group> getMessageRecp() {
        return messageRecp;
    }

    public void setMessageRecp(List<Group> messageRecp) {
        this.messageRecp = messageRecp;
    }

    public List<Group> getMessageGroups() {
        // A null list gives a fresh empty list on each call, so items added to the result are not
        // kept.
        if (messageGroups != null)
            return messageGroups;
        else
            return new ArrayList<Group>();
    }

    public void setMessageGroups(List<Group> messageGroups) {
        this.messageGroups = messageGroups;
    }

    @Override
    public final int hashCode() {
        // Matches equals: two messages equal by a positive server ID, or by localId when neither
        // has one, get the same hash.
        return this.messageID > 0 ? this.messageID : this.localId;
    }

    /**
     * Returns true if the given message is null or has no differences from this one.
     */
    public boolean isEqual(SavedMessage that) {
        return that == null || !this.validateIsEqual(that);
    }

    /**
     * Returns true if the given message differs from this one.
     */
    private boolean validateIsEqual(SavedMessage that) {
        // Preconditions: this message's body and subject must be non-null, since equals is called
        // on them. The lists are compared with List.equals, element by element in order, so the
        // same items in a new order count as a difference. Groups go through getMessageGroups, so
        // a null list counts as empty.
        if (this.messageAttachments.size() != that.messageAttachments.size())
            return true;
        if (this.isPrivate != that.isPrivate)
            return true;
        if (this.enableReplyAll != that.enableReplyAll)
            return true;
        if (!this.body.equals(that.getBody()))
            return true;
        if (!this.subject.equals(that.getSubject()))
            return true;
        if (!this.messageRecp.equals(that.getMessageRecp()))
            return true;
        if (!this.getMessageGroups().equals(that.getMessageGroups()))
            return true;
        if (!this.getMessageAttachments().equals(that.getMessageAttachments()))
            return true;
        // An exact float comparison, so any change in font size, however small, counts as a
        // difference.
        if (this.fontSize != that.getFontSize())
            return true;

        return false;
    }

}
