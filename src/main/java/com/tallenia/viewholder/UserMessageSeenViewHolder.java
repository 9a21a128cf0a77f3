/*
 * Shows one recipient in a message status list: full name, member id, avatar, and whether the
 * message was seen or only delivered. updateView casts the bound object to UserMessageStatus and
 * reads its user each time it is called, writing into the views that initUIComponents looks up.
 * Clicks and long presses are registered on the row, but both handlers do nothing.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.UserMessageStatus;
import com.tallenia.utils.QCUtility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserMessageSeenViewHolder extends BaseViewHolder {

    /**
     * updateView never assigns this field; only setModel writes it.
     */
    private BaseObject model;
    private CircleImageView avatar;
    private TextView name;
    private TextView userId;
    private TextView statusLabel;
    private ImageView statusIndicator;

    public UserMessageSeenViewHolder(Context context, View view, RecyclerOnClickListener itemListener,
                                     RecyclerOnLongClickListener longItemListener) {
        super(context, view, itemListener, longItemListener);
    }

    @Override
    public void updateView(int position, BaseObject currentObject) {
        // First and last names are joined with one space, so first name A and last name B give "A
        // B".
        getName().setText(((UserMessageStatus) currentObject).getUser().getFirstName() + " " + ((UserMessageStatus) currentObject).getUser().getLastName());
        getId().setText(((UserMessageStatus) currentObject).getUser().getMemberId());

        // QCUtility builds the avatar URL from the member id. No cache policy is set here, so
        // Picasso's default caching applies.
        String url = QCUtility.createProfilePictureUrl(getContext(), ((UserMessageStatus) currentObject).getUser().getMemberId());

        Picasso.get()
                .load(url)
                .placeholder(R.drawable.thumbnail)
                .error(R.drawable.thumbnail)
                .into(getAvatar());

        // The indicator is selected only when the message was seen, so a state-aware drawable can
        // show seen and delivered differently.
        statusIndicator.setSelected(((UserMessageStatus) currentObject).isMessageSeen());
        // setText receives a resource id here, so it loads R.string.seen or R.string.delivered.
        statusLabel.setText(((UserMessageStatus) currentObject).isMessageSeen() ? R.string.seen : R.string.delivered);

    }

    @Override
    protected void initUIComponents() {
        avatar = (CircleImageView) getView().findViewById(R.id.avatar);
        name = (TextView) getView().findViewById(R.id.name);
        userId = (TextView) getView().findViewById(R.id.userId);
        statusLabel = (TextView) getView().findViewById(R.id.status_label);
        statusIndicator = (ImageView) getView().findViewById(R.id.status_indicator);
    }

    @Override
    protected void addListener() {
        getView().setOnClickListener(this);
        getView().setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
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

    public CircleImageView getAvatar() {
        return avatar;
    }

    public TextView getName() {
        return name;
    }

    public TextView getId() {
        return userId;
    }

}
