package com.tallenia.model;

/**
 * One message of a thread as shown in the chat list. Two messages are the same message when
 * their ids match, so a message built from its id alone finds the full one in a list.
 */
public class ChatMessage extends BaseObject {

    private String messageId;
    private String threadId;
    private String senderId;
    private long time;
    private int type;
    private String message;
    private String chatAvatar;
    private String senderName;
    private boolean seen;
    /**
     * Comma-joined ids of the members who liked the message, or null when nobody did.
     */
    private String reactions;
    /**
     * 1 while the viewing member is included in the thread, 0 once removed or left.
     */
    private long included;

    public ChatMessage(String messageId) {
        this.messageId = messageId;
    }

    public ChatMessage(String messageId, String threadId, String senderId, long time, int type, String message,
                       String chatAvatar, long included) {
        this.messageId = messageId;
        this.threadId = threadId;
        this.senderId = senderId;
        this.time = time;
        this.type = type;
        this.message = message;
        this.chatAvatar = chatAvatar;
        this.included = included;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getChatAvatar() {
        return chatAvatar;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getReactions() {
        return reactions;
    }

    public void setReactions(String reactions) {
        this.reactions = reactions;
    }

    public long isIncluded() {
        return included;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        return messageId != null && messageId.equals(((ChatMessage) o).messageId);
    }

    @Override
    public int hashCode() {
        return messageId != null ? messageId.hashCode() : 0;
    }
}
