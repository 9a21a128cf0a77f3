/*
 * A video chat message that reuses ChatPhotoMessage's fields and behaviour unchanged, adding
 * nothing of its own.
 */
package com.tallenia.model;

import com.renleTro.fileExplorer.models.Media;

public class ChatVideoMessage extends ChatPhotoMessage {

    public ChatVideoMessage(String messageId, String threadId, String senderId,
                            long timestampSent, int messageType, String text,
                            String name, Media media, long mediaSize) {
        // All nine arguments pass straight to the photo message constructor.
        super(messageId, threadId, senderId, timestampSent, messageType, text, name, media, mediaSize);
    }
}
