/*
 * Binds one chat member row: full name, member id, a circular avatar loaded by Picasso, and an
 * admin label shown only for the group's admin. Clicks and long presses on the whole row go to
 * optional listeners, together with the model given through setModel. The admin id is fixed for
 * each holder when it is constructed.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.member.BaseMember;
import com.tallenia.utils.QCUtility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatMemberViewHolder extends BaseViewHolder {

    private CircleImageView avatar;
    private TextView name, userId, groupAdminLabel;
    private BaseObject model;
    private String groupAdminId;

    public ChatMemberViewHolder(Context context, View itemView, RecyclerOnClickListener onClickListener,
            RecyclerOnLongClickListener onLongClickListener, String groupAdminId) {
        super(context, itemView, onClickListener, onLongClickListener);
        // This is assigned after the superclass constructor has already run initUIComponents and
        // addListener, so those hooks cannot use it.
        this.groupAdminId = groupAdminId;
    }

    @Override
    public void updateView(int position, BaseObject model) {
        getName().setText(((BaseMember) model).getFirstName() + " " +
                ((BaseMember) model).getLastName());
        getId().setText(((BaseMember) model).getMemberId());
        // The avatar URL comes from QCUtility, built from the member id. The thumbnail drawable
        // shows while the image loads and stays if the load fails.
        Picasso.get()
                .load(QCUtility.createProfilePictureUrl(getContext(), ((BaseMember) model).getMemberId()))
                .placeholder(R.drawable.thumbnail)
                .error(R.drawable.thumbnail)
                .into(getAvatar());
        // Example: with admin id m1, member m1 shows the label and member m2 hides it. With no
        // admin id the label is always hidden, which also resets a recycled row.
        if(groupAdminId != null) {
            getGroupAdminLabel().setVisibility(((BaseMember) model).getMemberId().equals(groupAdminId) ? View.VISIBLE : View.GONE);
        } else {
            getGroupAdminLabel().setVisibility(View.GONE);
        }
    }

    @Override
    protected void initUIComponents() {
        avatar = getView().findViewById(R.id.avatar);
        name = getView().findViewById(R.id.name);
        userId = getView().findViewById(R.id.userId);
        groupAdminLabel = getView().findViewById(R.id.group_admin_label);
    }

    @Override
    protected void addListener() {
        getView().setOnClickListener(this);
        getView().setOnLongClickListener(this);
    }

    /**
     * This passes the model last given to setModel, not the one passed to updateView, so the
     * adapter must set both.
     */
    @Override
    public void onClick(View view) {
        if (getOnClickListener() != null) {
            getOnClickListener().onClickListener(view, model);
        }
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

    @Override
    public boolean onLongClick(View view) {
        if (getOnLongClickListener() != null) {
            getOnLongClickListener().onLongClickListener(view, model);
        }
        // The long press is reported as consumed even when no listener is set.
        return true;
    }

    public TextView getName() {
        return name;
    }

    public TextView getId() {
        return userId;
    }

    public TextView getGroupAdminLabel() {
        return groupAdminLabel;
    }
}
