/*
 * Validates a quick text message and queues it in the local outbox for sending. The subject is
 * shortened for display, and the message is built as a SavedMessage with the current user's name
 * and member id. It is then wrapped in a PendingMessage and inserted through DBAdapter, together
 * with the user's attachment size limit and Wi-Fi-only setting.
 */
package com.ixrino.cloudmessage.handlers;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.utils.QCUtility;

import java.util.List;

public class QuickMessageHandler {
    private Context context;

    public QuickMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns false after showing a toast when the text is empty or there are no recipients and no
     * groups. True means only that the message was queued, not that it was sent. The title and
     * text must be non-null, since their lengths are read.
     */
    public boolean sendMessage(String messageTile, String text, List<Group> recipientIdList, List<Group> groupList) {
        int textLenth = text.length();
        int subjectLenth = (messageTile.length());

        if (textLenth == 0) {
            Utility.getInstance().showToast(context, context.getString(R.string.label_enter_text));
            return false;
        }

        String prefixSubject;
        if (subjectLenth == 0) {
            prefixSubject = context.getResources().getString(R.string.label_no_subject);
        } else if (subjectLenth > 20) {
            prefixSubject = messageTile.substring(0, 20) + "....";
        } else {
            prefixSubject = messageTile;
        }

        long maxAttachmentSize = Utility.getInstance().getAttSizeLimit(true);
        boolean onlyWifi = Utility.getInstance().getAttUseWifi();

        if (recipientIdList.size() == 0 && groupList.size() == 0) {
            Utility.getInstance().showToast(context, context.getString(R.string.error_recpients_required));
            return false;
        }


        // The recipient count passed in is individual recipients plus groups; for example, 3 users
        // and 2 groups give 5.
        SavedMessage messageSent = new SavedMessage(0, 0, QCUtility.encodeToNonLossyAscii(prefixSubject),
                0, text, Utility.getInstance().getUserName(),
                Utility.getInstance().getMemberId(),
                "text", QCUtility.getDate(), 0, 0,
                (recipientIdList.size() + groupList.size()), 0, new FolderInfo("Draft", 0),
                0, 0, PendingMessage.MessageType.DEFAULT, false);
        messageSent.setMessageRecp(recipientIdList);
        messageSent.setMessageGroups(groupList);
        PendingMessage pendingMessage = new PendingMessage(messageSent);
        DBAdapter dba = DBAdapter.getInstance(context.getApplicationContext());
        dba.insertOutBoxMessage(pendingMessage, false, onlyWifi, maxAttachmentSize);

        return true;
    }
}
