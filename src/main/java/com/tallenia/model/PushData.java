package com.tallenia.model;

import java.io.Serializable;

/**
 * The thread a chat push (or a newly created conversation) points at: id, name, creator, group
 * flag, and for like pushes the liked message. Serializable so it travels as an intent extra.
 */
public class PushData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String adminId;
    private boolean isGroup;
    private boolean likeNotification;
    private String chatMessageId;

    public PushData(String id, String name, String adminId, boolean isGroup, boolean likeNotification,
                    String chatMessageId) {
        this.id = id;
        this.name = name;
        this.adminId = adminId;
        this.isGroup = isGroup;
        this.likeNotification = likeNotification;
        this.chatMessageId = chatMessageId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAdminId() {
        return adminId;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public boolean isLikeNotification() {
        return likeNotification;
    }

    public String getChatMessageId() {
        return chatMessageId;
    }
}
