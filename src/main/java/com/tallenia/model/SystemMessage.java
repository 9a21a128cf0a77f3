package com.tallenia.model;

/**
 * A system event of a thread (member added, removed, left, rename, picture changed or removed).
 * The text is the SystemMessages value and the sender is the member the event is about.
 */
public class SystemMessage extends ChatMessage {

    public SystemMessage(String messageId, String threadId, String senderId, long time, int type, String message,
                         long included) {
        super(messageId, threadId, senderId, time, type, message, null, included);
    }
}
