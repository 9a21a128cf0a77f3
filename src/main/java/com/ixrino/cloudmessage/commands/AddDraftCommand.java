/*
 * Saves a composed message as a draft. executeCommand first logs an analytics event built from the
 * draft's groups and recipients. It then hands the message to the drafts handler, starts the draft
 * service and notifies the observable on a background thread, and closes the compose screen. The
 * context must be a ComposeMessage activity, because it is cast to one. The three id lists are
 * filled only inside logDraftEvent and are never cleared, so running the command twice would
 * append every entry again.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;
import android.content.Intent;

import com.ixrino.cloudmessage.activity.ComposeMessage;
import com.ixrino.cloudmessage.handlers.DraftsHandler;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.services.DraftService;
import com.ixrino.cloudmessage.utils.FirebaseTracker;
import com.ixrino.cloudmessage.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class AddDraftCommand implements ICommand {
    private List<String> groupNames = new ArrayList<String>();
    private List<String> customGroupIds = new ArrayList<String>();
    private List<String> recipientIds = new ArrayList<String>();
    private Context context;
    private SavedMessage draftMessage;

    public AddDraftCommand(Context context, SavedMessage message) {
        this.context = context;
        draftMessage = message;
    }

    @Override
    public void executeCommand() {
        logDraftEvent();
        DraftsHandler.getInstance().addDraftMessage(draftMessage);
        // The activity is finished as soon as start() returns, without waiting for the thread, so
        // the service start runs against a context that may already be finishing.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(context, DraftService.class);
                context.startService(intent);
                MessageViewObservable.getInstance().onUpdate(null, 15, 11);
            }
        }).start();
        ((ComposeMessage) context).finish();

    }

    private void logDraftEvent() {
        collectGroups();
        collectRecipients();


        FirebaseTracker.getInstance().logMessageEventWithRecepientCount("messageDraft", "Message", "Draft", draftMessage.getSubject(), getRecipientCount(),
                Utility.convertListToCommaSeparatedString(groupNames),
                Utility.convertListToCommaSeparatedString(customGroupIds),
                Utility.convertListToCommaSeparatedString(recipientIds));
    }

    private String getRecipientCount() {
        // The count is the number of direct recipients plus Group.getContactsSize over the
        // attached groups. For example, 2 recipients and groups reporting 5 contacts give "7".
        return Integer.toString(draftMessage.getMessageRecp().size() + Group.getContactsSize(draftMessage.getMessageGroups()));
    }

    /**
     * Custom groups are recorded by id and other groups by name, so they land in separate
     * analytics fields.
     */
    private void collectGroups() {
        for (Group group : draftMessage.getMessageGroups()) {
            if (group.isCustomGroup()) {
                customGroupIds.add(group.getGroupID());
            } else {
                groupNames.add(group.getGroupName());
            }
        }
    }

    /**
     * Recipients are Group objects as well, and only their ids are kept.
     */
    private void collectRecipients() {
        for (Group recipient : draftMessage.getMessageRecp()) {
            recipientIds.add(recipient.getGroupID());
        }
    }
}
