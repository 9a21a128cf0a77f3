/*
 * Turns button clicks on a message detail screen into actions on the displayed message. onClick
 * reads the saved message and its flags from the MessageDetail context, then dispatchButtonClick
 * picks a handler by view id. Delete, restore and recall go through a yes/no confirmation built
 * from ICommand objects, with a NullCommand for no. Reply and reply all open ComposeMessage with
 * intent extras and put the recipient list in ExtendedDataHolder. Resend and recall both use the
 * SimpleCallback given to the constructor.
 */
package com.ixrino.cloudmessage.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.ComposeMessage;
import com.ixrino.cloudmessage.activity.DeliveryReport;
import com.ixrino.cloudmessage.activity.Folders;
import com.ixrino.cloudmessage.activity.ManageAttachments;
import com.ixrino.cloudmessage.activity.MessageDetail;
import com.ixrino.cloudmessage.async.ResendMessageTask;
import com.ixrino.cloudmessage.commands.DeleteMessageCommand;
import com.ixrino.cloudmessage.commands.DeleteTrashMessageCommand;
import com.ixrino.cloudmessage.commands.ICommand;
import com.ixrino.cloudmessage.commands.NullCommand;
import com.ixrino.cloudmessage.commands.RecallMessageCommand;
import com.ixrino.cloudmessage.commands.RestoreTrashMessageCommand;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.listener.SimpleCallback;

import java.util.ArrayList;

public class MessageDetailController implements View.OnClickListener {
    /**
     * Bundle key for the message id, read by the folder-move and delivery-report screens.
     */
    public static final String MESSAGE_ID = "messageID";

    /**
     * onClick acts only when this is a MessageDetail holding a saved message, and the direct casts
     * in the handlers rely on that.
     */
    private Context context;
    /**
     * Passed on to the resend task and the recall command.
     */
    private SimpleCallback callback;


    public MessageDetailController(Context context, SimpleCallback cb) {
        this.context = context;
        callback = cb;

    }

    @Override
    public void onClick(View view) {
        // Defaults for a context that is not a MessageDetail; then serMes stays null and the click
        // is ignored.
        boolean isInbox = false;
        boolean isTrashMessage = false;
        boolean isSent = false;
        boolean isPrivate = false;
        String from = "";
        String timestamp = "";
        SavedMessage serMes = null;

        if (context instanceof MessageDetail) {
            serMes = ((MessageDetail) context).getSavedSearialziedMessage();
            isInbox = ((MessageDetail) context).isInbox();
            isTrashMessage = ((MessageDetail) context).isTrashMessage();
            isSent = ((MessageDetail) context).isSent();
            isPrivate = ((MessageDetail) context).isPrivate();
            from = ((MessageDetail) context).getFrom();
            timestamp = ((MessageDetail) context).getTimestamp();
        }

        // With no saved message there is nothing to act on, so the click is dropped.
        if (serMes != null) {
            dispatchButtonClick(view, serMes, isInbox, isTrashMessage, isSent, isPrivate, from, timestamp);
        }


    }

    private void dispatchButtonClick(View view, SavedMessage serMes,
                                     boolean isInbox, boolean isTrashMessage,
                                     boolean isSent, boolean isPrivate, String from, String timestamp) {
        // Both the normal and the trash delete buttons lead to delete, which picks the behaviour
        // from isTrashMessage.
        int id = view.getId();
        if (id == R.id.folder_btn_top) {
            moveToFolder(serMes);
        } else if (id == R.id.forward_btn_top) {
            forward();
        } else if (id == R.id.reply_btn_top) {
            reply(serMes, isSent, isPrivate, from, timestamp);
        } else if (id == R.id.resend_btn_top) {
            resend(serMes, isSent);
        } else if (id == R.id.restore_btn_trash) {
            restoreFromTrash(serMes, isTrashMessage);
        } else if (id == R.id.delete_btn_top || id == R.id.delete_btn_trash) {
            delete(serMes, isTrashMessage, isSent);
        } else if (id == R.id.delivery_report_btn) {
            showDeliveryReport(serMes, isInbox);
        } else if (id == R.id.replyall_btn_top) {
            replyAll(serMes, isSent, from, timestamp);
        } else if (id == R.id.attachments_info) {
            openAttachments();
        } else if (id == R.id.recall_btn_top) {
            recall(serMes);
        }
    }

    private void openAttachments() {
        Intent intent = new Intent(context, ManageAttachments.class);
        Bundle bundle = new Bundle();
        // The attachment list goes through ExtendedDataHolder; the bundle carries only editmode
        // set to false.
        ExtendedDataHolder.getInstance().putExtra("attachments",
                (ArrayList) ((MessageDetail) context).getAttachmentList());
        bundle.putBoolean("editmode", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void forward() {
        if (context instanceof MessageDetail) {
            ((MessageDetail) context).forwardMessage();
        }
    }

    private void moveToFolder(SavedMessage serMes) {

        Bundle bundle = new Bundle();
        // The id is sent as a string; MyMessagesController sends a comma-joined id list under the
        // same key for bulk moves.
        bundle.putString(MESSAGE_ID, String.valueOf(serMes.getMessageID()));
        bundle.putBoolean("isMoveMessageToFolder", true);
        Intent intent = new Intent(context, Folders.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void replyAll(SavedMessage serMes, boolean isSent, String from, String timestamp) {
        Intent intent = new Intent(context, ComposeMessage.class);
        ArrayList<Group> list = new ArrayList<Group>();
        intent.putExtra("messageBody", serMes.getBody());

        String subject = serMes.getSubject();

        // Prefixes Re: only when the subject does not already begin with it, so "Hi" becomes "Re:
        // Hi" and "Re: Hi" stays as is. The match is case-sensitive and anchored at the start, so
        // "re: Hi" or " Re: Hi" still get a prefix.
        if (!subject.matches("(Re:)+.*")) {
            subject = "Re: " + subject;
        }

        // Only the original sender goes into the recipient list; the recipient count travels
        // separately as rcpCount.
        list.add(new Group(serMes.getCreatedBy(), serMes.getCreatedByID(), -1));
        ExtendedDataHolder.getInstance().putExtra("selectedContactsList",
                list);
        intent.putExtra("messageSubject", subject);
        // isReply false with enableReplyAll true marks reply all; a single reply sends the
        // opposite pair.
        intent.putExtra("isReply", false);
        intent.putExtra("enableReplyAll", true);
        // Direct cast, reached only through onClick after the MessageDetail check.
        intent.putExtra("rcpCount", ((MessageDetail) context).getRcpCount());
        intent.putExtra("messageType", PendingMessage.MessageType.REPLY_ALL.toString());
        intent.putExtra("messageID", serMes.getMessageID());
        intent.putExtra("isSent", isSent);
        intent.putExtra("messageFrom", from);
        intent.putExtra("timeStamp", timestamp);
        context.startActivity(intent);

    }

    private void delete(SavedMessage serMes, boolean isTrashMessage,
                        boolean isSent) {
        ArrayList<String> list;
        String[] title;
        ICommand deleteBulk = null;
        // Never set true in this method, so both delete commands receive false.
        boolean deleteFromServer = false;

        // Trash messages get a permanent-delete prompt and DeleteTrashMessageCommand; others get
        // the normal prompt and DeleteMessageCommand, which also receives isSent. Each prompt
        // array is an empty first entry, the question, then the yes and no labels.
        if (isTrashMessage) {
            title = new String[]{"", context.getString(R.string.confirm_trash_message_perm_delete), context.getString(R.string.label_dialog_yes),
                    context.getString(R.string.label_dialog_no)};
            deleteBulk = new DeleteTrashMessageCommand(serMes, context, 2, deleteFromServer);
        } else {
            list = new ArrayList<>();
            list.add(String.valueOf(serMes.getMessageID()));

            title = new String[]{"", context.getString(R.string.confirm_delete_message), context.getString(R.string.label_dialog_yes),
                    context.getString(R.string.label_dialog_no)};
            ICommand yesCommand = new DeleteMessageCommand(serMes, context, 2, isSent, deleteFromServer);
            deleteBulk = yesCommand;


        }

        ICommand noCommand = new NullCommand();
        ScreenUtils.executeCommandAlert(context, title, deleteBulk, noCommand);

    }

    private void restoreFromTrash(SavedMessage serMes, boolean isTrashMessage) {
        // Restoring applies only to trash messages; for any other message this button does
        // nothing.
        if (isTrashMessage) {
            String[] title = new String[]{"", context.getString(R.string.confirm_trash_message_restore), context.getString(R.string.label_dialog_yes),
                    context.getString(R.string.label_dialog_no)};
            ICommand yesCommand = new RestoreTrashMessageCommand(context, serMes);
            ICommand noCommand = new NullCommand();
            ScreenUtils.executeCommandAlert(context, title, yesCommand, noCommand);
        }
    }

    private void resend(SavedMessage serMes, boolean isSent) {
        // Only sent messages are resent; the task gets the id as a string and the shared callback.
        if (isSent) {
            new ResendMessageTask(context, String.valueOf(serMes.getMessageID()), callback).execute();
        }
    }


    private void reply(SavedMessage serMes, boolean isSent, boolean isPrivate,
                       String from, String timestamp) {
        Intent intent = new Intent(context, ComposeMessage.class);
        ArrayList<Group> list = new ArrayList<Group>();
        intent.putExtra("messageBody", serMes.getBody());

        String subject = serMes.getSubject();

        // Same Re: prefix rule as reply all.
        if (!subject.matches("(Re:)+.*")) {
            subject = "Re: " + subject;
        }

        list.add(new Group(serMes.getCreatedBy(), serMes.getCreatedByID(), -1));
        ExtendedDataHolder.getInstance().putExtra("selectedContactsList",
                list);

        intent.putExtra("messageSubject", subject);
        intent.putExtra("isReply", true);
        intent.putExtra("enableReplyAll", false);


        // A private message gives the REPLY_PRIVATE type and otherwise REPLY; isPrivate is also
        // sent as its own extra.
        String messageType = isPrivate ? PendingMessage.MessageType.REPLY_PRIVATE.toString() :
                PendingMessage.MessageType.REPLY.toString();
        intent.putExtra("messageType", messageType);
        intent.putExtra("messageID", serMes.getMessageID());
        intent.putExtra("isSent", isSent);
        intent.putExtra("messageFrom", from);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("timeStamp", timestamp);
        context.startActivity(intent);

    }

    private void recall(SavedMessage serMes) {
        // Unlike the delete and restore prompts, this one has a title string as its first entry.
        String[] title = new String[]{context.getString(R.string.label_recall_title), context.getString(R.string.confirm_recall_final), context.getString(R.string.label_dialog_yes),
                context.getString(R.string.label_dialog_no)};

        ICommand yesCommand = new RecallMessageCommand(String.valueOf(serMes.getMessageID()), context, callback);
        ICommand noCommand = new NullCommand();
        ScreenUtils.executeCommandAlert(context, title, yesCommand, noCommand);
    }

    private void showDeliveryReport(SavedMessage serMes, boolean isInbox) {
// display Delivery Report Screen.
        if (Utility.getInstance().isNetworkAvailable(this.context)) {
            Intent intent = new Intent();
            intent.setClass(this.context, DeliveryReport.class);
            Bundle bundle = new Bundle();
            bundle.putString(MESSAGE_ID, String.valueOf(serMes.getMessageID()));
            // isBroadcasted returns an int and only 1 counts as broadcast; 0 or any other value
            // gives false.
            bundle.putBoolean("is_broadcasted", serMes.isBroadcasted() == 1 ? true : false);
            bundle.putBoolean("isInbox", isInbox);
            intent.putExtras(bundle);
            this.context.startActivity(intent);
        } else {
            Utility.getInstance().showToast(this.context, this.context.getString(R.string.error_network_unavailable));
        }
    }
}
