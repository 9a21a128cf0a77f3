package com.tallenia.model;

/**
 * A push recipient and the sound file named for it.
 */
public class PushUser {

    private String memberId;
    private String sound;

    public PushUser(String memberId, String sound) {
        this.memberId = memberId;
        this.sound = sound;
    }

    public String getMemberId() {
        return memberId;
    }
}
