/*
 * Binds one chat message row: time, text, sender name, avatar, a delivered or seen status for
 * one-to-one chats, and a reaction icon with a count. updateView and the click handlers read
 * fields the adapter must supply first: the message through setModel, the current member through
 * setMemberId and the chat type through setIsGroup. Taps on the reaction view toggle the reaction
 * locally and report it through the simple click listener. Taps and long presses on the bubble go
 * to the recycler listeners, and the photo and video rows extend this class and reuse its views.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.emojis.view.RichTextView;
import com.tallenia.R;
import com.tallenia.dataservice.ReactionDataService;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.listener.SimpleClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.ChatMessage;
import com.tallenia.utils.DateFormatter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ChatViewHolder extends BaseViewHolder {

    private CircleImageView avatar;
    private TextView time;
    private RichTextView message;
    private TextView name;
    private TextView statusLabel;
    private ImageView statusIndicator, reactionIcon;
    private TextView reactionCount;
    private boolean isGroup;
    private BaseObject model;
    /**
     * Id of the current member. A reaction list that contains it marks the reaction icon as
     * selected.
     */
    private String memberId;
    private SimpleClickListener simpleClickListener;

    public ChatViewHolder(Context context, View itemView, RecyclerOnClickListener onClickListener, RecyclerOnLongClickListener onLongClickListener, SimpleClickListener simpleClickListener) {
        super(context, itemView, onClickListener, onLongClickListener);
        this.simpleClickListener = simpleClickListener;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    @Override
    public void updateView(int position, BaseObject model) {
        ChatMessage chatMessage = (ChatMessage) model;
        getTime().setText(DateFormatter.formatTime(new Date(((ChatMessage) model).getTime())));
        getMessage().setText(((ChatMessage) model).getMessage());
        getName().setText(((ChatMessage) model).getSenderName());
        // Both caches are bypassed, so the avatar is fetched again on every bind. The thumbnail is
        // used as the placeholder and on error.
        Picasso.get().load(((ChatMessage) model).getChatAvatar())
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.thumbnail)
                .error(R.drawable.thumbnail)
                .into(getAvatar());
        getStatusIndicator().setVisibility(isGroup ? View.GONE : View.VISIBLE);
        getStatusLabel().setVisibility(isGroup ? View.GONE : View.VISIBLE);
        // A seen message marks the indicator as selected and shows the seen text. Otherwise the
        // indicator is unselected and the label shows delivered.
        getStatusIndicator().setSelected(chatMessage.isSeen());
        getStatusLabel().setText(chatMessage.isSeen() ? R.string.seen : R.string.delivered);
        // Reactions arrive as a comma-separated string, and the icon is selected when the cleaned
        // list contains this holder's member id. A null string clears both the count and the icon,
        // which also resets a recycled row.
        if (null != ((ChatMessage) model).getReactions()) {
            getReactionCount().setText(buildReactionCount(chatMessage));
            ArrayList<String> reactions = new ArrayList<>(Arrays.asList(chatMessage.getReactions().split(",")));
            List<String> cleanReactions = ReactionDataService.getInstance().cleanListBeforeProcessing(reactions);
            getReactionIcon().setSelected(cleanReactions.contains(getMemberId()));

        } else {
            getReactionCount().setText("");
            getReactionIcon().setSelected(false);
        }
    }

    /**
     * Counts the non-empty comma-separated entries. Example: a,,b splits into a, an empty entry
     * and b, giving 2; split already drops trailing empty entries. A null or empty string gives
     * empty text rather than 0.
     */
    private String buildReactionCount(ChatMessage chatMessage) {
        if(null != chatMessage.getReactions() && !chatMessage.getReactions().isEmpty()) {
            String[] reactions = chatMessage.getReactions().split(",");
            List<String> cleanReactions = new ArrayList<>();
            for (String reaction : reactions) {
                if (!reaction.isEmpty()) {
                    cleanReactions.add(reaction);
                }
            }
            return String.valueOf(cleanReactions.size());
        }
        return "";
    }

    @Override
    protected void initUIComponents() {
        avatar = getView().findViewById(R.id.avatar);
        time = getView().findViewById(R.id.time);
        message = getView().findViewById(R.id.message);
        name = getView().findViewById(R.id.name);
        statusLabel = getView().findViewById(R.id.status_label);
        statusIndicator = getView().findViewById(R.id.status_indicator);
        reactionIcon = getView().findViewById(R.id.reaction_icon);
        reactionCount = getView().findViewById(R.id.reaction_count);
    }

    @Override
    protected void addListener() {
        // A layout may have no bubble, so bubble clicks and long presses are wired only when it
        // exists. The reaction view has no such check and must be present in every layout.
        if (getView().findViewById(R.id.bubble) != null) {
            getView().findViewById(R.id.bubble).setOnClickListener(this);
            getView().findViewById(R.id.bubble).setOnLongClickListener(this);
        }
        getView().findViewById(R.id.reaction).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tap on the reaction view flips the icon's current state. Any other tap goes to the
        // click listener, which must be set.
        if (view.getId() == R.id.reaction) {
            toggleReaction(!reactionIcon.isSelected());
        } else {
            getOnClickListener().onClickListener(view, model);
        }
    }

    private void toggleReaction(boolean newState) {
        // Nothing changes unless the message's included flag equals 1.
        if (((ChatMessage) model).isIncluded() == 1L) {
            getReactionIcon().setSelected(newState);
            // The count is read back from the displayed text, which buildReactionCount and this
            // method keep as digits or empty. Example: 3 becomes 4 when selecting and 2 when
            // clearing. Empty text reads as 0; clearing keeps it at 0, which is shown as empty.
            int currentCount = reactionCount.getText().toString().equalsIgnoreCase("") ? 0 : Integer.parseInt(reactionCount.getText().toString());
            int newCount = newState ? ++currentCount : decrementCount(currentCount);
            reactionCount.setText(newCount != 0 ? String.valueOf(newCount) : "");
            // The UI is updated first, then the listener is told, with the item view and the
            // model. The model's reaction string is not changed here.
            simpleClickListener.onSimpleClickListener(getView(), model);
        }
    }

    public BaseObject getModel() {
        return model;
    }

    public void setModel(BaseObject model) {
        this.model = model;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long-click listener must be set. Returning true consumes the press.
        getOnLongClickListener().onLongClickListener(view, model);
        return true;
    }

    public CircleImageView getAvatar() {
        return avatar;
    }

    public TextView getTime() {
        return time;
    }

    public RichTextView getMessage() {
        return message;
    }

    public TextView getName() {
        return name;
    }

    public TextView getStatusLabel() {
        return statusLabel;
    }

    public ImageView getStatusIndicator() {
        return statusIndicator;
    }

    public void setMessage(RichTextView message) {
        this.message = message;
    }

    public TextView getReactionCount() {
        return reactionCount;
    }

    public void setReactionCount(TextView reactionCount) {
        this.reactionCount = reactionCount;
    }

    public ImageView getReactionIcon() {
        return reactionIcon;
    }

    public void setReactionIcon(ImageView reactionIcon) {
        this.reactionIcon = reactionIcon;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    private int decrementCount(int currentCount) {
        // Keeps the count at zero or above, so clearing a reaction never shows a negative number.
        return currentCount > 0 ? --currentCount : 0;
    }

}
