/*
 * Binds one conversation to a row of the conversation list: name, last-message snippet, unread
 * count, date, avatar, and the mute, leave and clear buttons. updateView hides the whole row when
 * the thread has no name. Otherwise it fills the views stored by initUIComponents and hides or
 * swaps widgets for threads the member is no longer included in. addListener uses those stored
 * views, so initUIComponents must run first. Clicks on the row and on the three buttons all reach
 * onClick, which passes the clicked view and the model field to the listener. Only setModel
 * assigns that field.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.emojis.view.RichTextView;
import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.utils.DateFormatter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

public class ThreadViewHolder extends BaseViewHolder {

    private BaseObject model;
    private CircleImageView threadAvatar;
    private TextView threadDate;
    private TextView threadName;
    private RichTextView threadLastMessage;
    private RelativeLayout threadRootLayout;
    private TextView threadUnreadBubble;
    private ImageView muteButton;
    private ImageView leaveButton;
    private ImageView clearButton;
    private LinearLayout layout;
    /**
     * Compared with the thread's creator id to choose between the delete icon and the leave icon.
     */
    private String currentMemberId;

    public ThreadViewHolder(Context context, View view, RecyclerOnClickListener itemListener, RecyclerOnLongClickListener longItemListener, String memberId) {
        super(context, view, itemListener, longItemListener);
        this.currentMemberId = memberId;
    }

    @Override
    public void updateView(int position, BaseObject currentObject) {
        // Fully qualified because the model class is named Thread, which would otherwise clash
        // with java.lang.Thread.
        com.tallenia.model.Thread threadObject = (com.tallenia.model.Thread) currentObject;
        if (threadObject.getName() != null) {

            // For excluded threads the inactive_conversation text replaces the snippet.
            getThreadLastMessage().setText(!threadObject.isIncluded() ?   getContext().getString(R.string.inactive_conversation) : threadObject.getLastMessageSnippet());
            getThreadName().setText(threadObject.getName());
            // Concatenating with an empty string turns the count into text; passing the int
            // directly would make TextView.setText treat it as a string resource id.
            getThreadUnreadBubble().setText("" + threadObject.getUnreadCount());
            // The Date constructor treats the timestamp as milliseconds since the epoch.
            getThreadDate().setText(DateFormatter.format(new Date(threadObject.getLastMessageTimestamp())));

            // For one-to-one threads the current time is appended as a query string, giving a new
            // URL on each bind (icon becomes icon?123456). Group icons keep their plain URL.
            Uri myUri = threadObject.isGroupThread() ? Uri.parse(threadObject.getIcon()) : Uri.parse(threadObject.getIcon() + "?" + System.currentTimeMillis());

            // Skipping both the memory and network caches reloads the avatar on every bind. fit()
            // needs the target's measured size, so the load waits until the image view is laid
            // out.
            Picasso.get()
                    .load(myUri)
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.thumbnail)
                    .error(R.drawable.thumbnail)
                    .into(getThreadAvatar());

            // This visibility is overwritten a few steps below by a version that also hides the
            // bubble for excluded threads.
            getThreadUnreadBubble().setVisibility(unreadBubbleVisibility(threadObject));

            // Colors are set on every bind so that recycled rows do not keep colors from another
            // thread.
            getThreadName().setTextColor(getContext().getResources().getColor(android.R.color.black));
            getThreadLastMessage().setTextColor(getContext().getResources().getColor(R.color.gray_dark));
            getThreadRootLayout().setVisibility(View.VISIBLE);

            getMute().setImageResource(threadObject.isMuted() ? R.drawable.ic_mute : R.drawable.ic_unmute);
            getThreadUnreadBubble().setVisibility(!threadObject.isIncluded() ? View.GONE : unreadBubbleVisibility(threadObject));
            getThreadDate().setVisibility(!threadObject.isIncluded() ? View.GONE : View.VISIBLE);

            // Bold marks rows whose bubble ended up visible. An included thread with 3 unread
            // messages is bold; an excluded thread with 3 unread is normal, because its bubble is
            // GONE.
            if (getThreadUnreadBubble().getVisibility() == View.VISIBLE) {
                getThreadName().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                getThreadLastMessage().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                getThreadName().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                getThreadLastMessage().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            // The creator id is the receiver of equals, so it has to be non-null here.
            getLeave().setImageResource(threadObject.getCreatorId().equals(currentMemberId) ? R.drawable.ic_delete : R.drawable.chat_leave_convo);

            getMute().setVisibility(threadObject.isIncluded() ? View.VISIBLE : View.GONE);
            getClear().setVisibility(threadObject.isIncluded() ? View.VISIBLE : View.GONE);

            // Excluded threads hide the leave button; included threads show it only for group
            // threads.
            if (!threadObject.isIncluded()) {
                getLeave().setVisibility(View.GONE);
            }else{
                getLeave().setVisibility(threadObject.isGroupThread() ? View.VISIBLE : View.GONE);
            }

        } else {
            getThreadRootLayout().setVisibility(View.GONE);
        }
    }

    private int unreadBubbleVisibility(com.tallenia.model.Thread threadObject) {
        // Only a count of exactly zero hides the bubble; any other value, including a negative
        // one, shows it.
        return threadObject.getUnreadCount() == 0 ? View.GONE : View.VISIBLE;
    }

    @Override
    protected void initUIComponents() {
        threadAvatar = (CircleImageView) getView().findViewById(R.id.threadAvatar);
        threadDate = (TextView) getView().findViewById(R.id.threadDate);
        threadName = (TextView) getView().findViewById(R.id.threadName);
        threadLastMessage = (RichTextView) getView().findViewById(R.id.threadLastMessage);
        threadUnreadBubble = (TextView) getView().findViewById(R.id.threadUnreadBubble);
        layout = (LinearLayout) getView().findViewById(R.id.layout);
        threadRootLayout = (RelativeLayout) getView().findViewById(R.id.threadContainer);
        leaveButton = (ImageView) getView().findViewById(R.id.leave_chat);
        muteButton = (ImageView) getView().findViewById(R.id.mute);
        clearButton = (ImageView) getView().findViewById(R.id.clear_chat);
    }

    @Override
    protected void addListener() {
        getView().setOnClickListener(this);
        getView().setOnLongClickListener(this);
        leaveButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        threadRootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every registered view, whether the row or a button, reports the same model, so the
        // listener tells them apart by v.
        getOnClickListener().onClickListener(v, model);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public BaseObject getModel() {
        return model;
    }

    public void setModel(BaseObject model) {
        this.model = model;
    }

    public CircleImageView getThreadAvatar() {
        return threadAvatar;
    }

    public TextView getThreadDate() {
        return threadDate;
    }

    public TextView getThreadName() {
        return threadName;
    }

    public TextView getThreadLastMessage() {
        return threadLastMessage;
    }

    public TextView getThreadUnreadBubble() {
        return threadUnreadBubble;
    }

    public RelativeLayout getThreadRootLayout() {
        return threadRootLayout;
    }

    public ImageView getMute() {
        return muteButton;
    }

    public ImageView getLeave() {
        return leaveButton;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public ImageView getClear() {
        return clearButton;
    }
}
