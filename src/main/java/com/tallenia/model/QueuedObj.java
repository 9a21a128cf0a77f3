package com.tallenia.model;

import com.renleTro.fileExplorer.models.Media;

/**
 * A media upload waiting in the outbound queue: the local media and the message and thread it
 * belongs to. Stored as JSON in the queue preferences under the message id.
 */
public class QueuedObj {

    private Media media;
    private String messageId;
    private String threadId;

    public QueuedObj(Media media, String messageId, String threadId) {
        this.media = media;
        this.messageId = messageId;
        this.threadId = threadId;
    }

    public Media getMedia() {
        return media;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getThreadId() {
        return threadId;
    }
}
