package com.tallenia.model;

import java.util.List;

/**
 * A message whose sender name has arrived, with the list it belongs to; isNew tells an added
 * message from a changed one.
 */
public class UpdatedMessageData {

    private ChatMessage chatMessage;
    private List<BaseObject> messageList;
    private boolean isNew;

    public UpdatedMessageData(ChatMessage chatMessage, List<BaseObject> messageList, boolean isNew) {
        this.chatMessage = chatMessage;
        this.messageList = messageList;
        this.isNew = isNew;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public List<BaseObject> getMessageList() {
        return messageList;
    }

    public boolean isNew() {
        return isNew;
    }
}
