package com.tallenia.model;

import com.renleTro.fileExplorer.models.Media;

/**
 * A message carrying a photo (and, through ChatVideoMessage, a video): the text message plus its
 * media URLs and upload state.
 */
public class ChatPhotoMessage extends ChatMessage {

    private Media media;

    public ChatPhotoMessage(String messageId, String threadId, String senderId, long time, int type, String message,
                            String chatAvatar, Media media, long included) {
        super(messageId, threadId, senderId, time, type, message, chatAvatar, included);
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }
}
