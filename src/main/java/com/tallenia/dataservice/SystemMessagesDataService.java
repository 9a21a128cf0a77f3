/*
 * A static helper that writes a system message, with text taken from the given SystemMessages
 * value, into a thread for a given user.
 */
package com.tallenia.dataservice;

import android.content.Context;

import com.renleTro.fileExplorer.enums.MessageType;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.enums.SystemMessages;

public class SystemMessagesDataService {

    private SystemMessagesDataService() {
        // Throws so that no instance can be created, even through reflection.
        throw new IllegalStateException("QCUtility class");
    }

    public static void generateSystemMessage(Context context, String threadId, String userIboId, SystemMessages systemMessages) {
        FirebaseUtils.createMessage(context, threadId, userIboId, systemMessages.getValue(), "", false, MessageType.SYSTEM.getValue(), null, null);
    }
}
