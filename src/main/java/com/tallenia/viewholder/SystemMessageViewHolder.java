/*
 * Renders a system message in a chat as a single line of text. loadData reads the current member
 * id from QCAppPreference and checks that the message string names a SystemMessages constant. It
 * then picks first-person wording when the current member is the sender, or the sender's name plus
 * a third-person suffix otherwise. Any other message string hides the text view. loadData writes
 * through getMessage, which relies on the view that initUIComponents stores with setMessage.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;

import com.mobile.emojis.view.RichTextView;
import com.tallenia.R;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.SystemMessages;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.SystemMessage;
import com.tallenia.utils.QCAppPreference;

import org.apache.commons.lang3.EnumUtils;

public class SystemMessageViewHolder extends ChatViewHolder {

    public SystemMessageViewHolder(Context context, View view, RecyclerOnClickListener itemListener, RecyclerOnLongClickListener longItemListener) {
        super(context, view, itemListener, longItemListener, null);
    }

    @Override
    public void updateView(int position, BaseObject currentObject) {
        // position is ignored, so the row depends only on the bound object.
        loadData(currentObject);
    }

    protected void loadData(BaseObject currentObject) {
        // The member id is read again on every bind, so a changed stored id shows up the next time
        // the row is bound.
        String memberId = QCAppPreference.getInstance().getString(getContext(), IntentKeys.MEMBER_ID.value);
        Class<SystemMessages> enumClass = SystemMessages.class;

        // The cast assumes only SystemMessage objects reach this holder; any other type throws
        // ClassCastException.
        SystemMessage systemMessage = (SystemMessage) currentObject;

        String messageValue = systemMessage.getMessage();

        // isValidEnum returns false for null or for any string that is not an exact constant name,
        // which keeps valueOf below from throwing IllegalArgumentException.
        if (EnumUtils.isValidEnum(enumClass, messageValue)) {

            SystemMessages messages = SystemMessages.valueOf(messageValue);
            // If the sender id is null, equals returns false and the sender wording is used.
            String senderMessage = memberId.equals(systemMessage.getSenderId()) ? buildSelfMessage(messages) : buildSenderMessage(systemMessage, messages);
            getMessage().setVisibility(View.VISIBLE);
            getMessage().setText(senderMessage);
        } else {
            // GONE rather than INVISIBLE, so an unknown message takes up no space. The VISIBLE
            // call above undoes this when a recycled row is later bound to a known message.
            getMessage().setVisibility(View.GONE);
        }

    }

    private String buildSenderMessage(SystemMessage systemMessage, SystemMessages messages) {
        // Starts from the sender's name and appends a suffix. For example, sender name X with
        // ADDED gives X followed by has_been_added. Constants are matched through getValue, and if
        // no branch matches, the bare name is returned.
        String senderMessage = systemMessage.getSenderName();
        if (messages.getValue().equals(SystemMessages.ADDED.getValue())) {
            senderMessage += getContext().getString(R.string.has_been_added);
        } else if (messages.getValue().equals(SystemMessages.REMOVED.getValue())) {
            senderMessage += getContext().getString(R.string.has_been_removed);
        } else if (messages.getValue().equals(SystemMessages.LEFT.getValue())) {
            senderMessage += getContext().getString(R.string.has_left_conversation);
        } else if (messages.getValue().equals(SystemMessages.CHANGED.getValue())) {
            senderMessage += getContext().getString(R.string.has_changed_group_pic);
        } else if (messages.getValue().equals(SystemMessages.PICTURE_REMOVED.getValue())) {
            senderMessage += getContext().getString(R.string.has_removed_group_pic);
        } else if (messages.getValue().equals(SystemMessages.RENAME.getValue())) {
            senderMessage += getContext().getString(R.string.has_renamed_conversation);
        }

        return senderMessage;
    }

    private String buildSelfMessage(SystemMessages messages) {
        // Starts empty, so a constant matching none of the six branches produces empty text rather
        // than null.
        String senderMessage = "";
        if (messages.getValue().equals(SystemMessages.ADDED.getValue())) {
            senderMessage = getContext().getString(R.string.you_have_been_added);
        } else if (messages.getValue().equals(SystemMessages.REMOVED.getValue())) {
            senderMessage = getContext().getString(R.string.you_have_been_removed);
        } else if (messages.getValue().equals(SystemMessages.LEFT.getValue())) {
            senderMessage = getContext().getString(R.string.you_have_left_conversation);
        } else if (messages.getValue().equals(SystemMessages.CHANGED.getValue())) {
            senderMessage = getContext().getString(R.string.you_have_changed_group_pic);
        } else if (messages.getValue().equals(SystemMessages.PICTURE_REMOVED.getValue())) {
            senderMessage = getContext().getString(R.string.you_have_removed_group_pic);
        } else if (messages.getValue().equals(SystemMessages.RENAME.getValue())) {
            senderMessage = getContext().getString(R.string.you_have_renamed_conversation);
        }
        return senderMessage;
    }

    @Override
    protected void initUIComponents() {
        // The cast assumes R.id.text is a RichTextView in the inflated layout.
        setMessage((RichTextView) getView().findViewById(R.id.text));
    }
}
