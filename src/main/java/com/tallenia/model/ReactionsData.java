package com.tallenia.model;

/**
 * What the likers list needs about a message: its sender's name, the comma-joined ids of the
 * members who liked it, and its MessageType ordinal.
 */
public class ReactionsData {

    private String userName;
    private String reactions;
    private int type;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReactions() {
        return reactions;
    }

    public void setReactions(String reactions) {
        this.reactions = reactions;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
