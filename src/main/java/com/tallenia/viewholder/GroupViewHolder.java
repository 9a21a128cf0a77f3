/*
 * Binds one group row: the group size, its name, an optional section header and an action icon
 * that marks broken groups. A tap passes the model given through setModel to the click listener. A
 * long press is passed on only for a usable group; otherwise the holder may explain why with a
 * snackbar. Section headers come from a position map supplied through setSections.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.group.BaseGroup;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QuickChatConfigurations;

import java.util.Map;

public class GroupViewHolder extends BaseViewHolder {

    private TextView header, name, members, selected;
    private ImageView action;
    private BaseObject model;
    /**
     * Maps adapter positions to header titles. A position found in the map starts a new section.
     */
    private Map<Integer, String> sections;

    public GroupViewHolder(Context context, View itemView, RecyclerOnClickListener onClickListener, RecyclerOnLongClickListener onLongClickListener) {
        super(context, itemView, onClickListener, onLongClickListener);
    }

    public void setSections(Map<Integer, String> sections) {
        this.sections = sections;
    }

    @Override
    public void updateView(int position, BaseObject model) {
        // The size is turned into text by string concatenation, because an int passed to setText
        // would be read as a resource id.
        getMembers().setText(((BaseGroup) model).getGroupSize() + "");
        getName().setText(((BaseGroup) model).getGroupName());
        // Without a section map, the header's visibility and text stay as the layout or an earlier
        // binding left them.
        if(sections != null) {
            getHeader().setVisibility(sections.containsKey(position) ? View.VISIBLE : View.GONE);
            // For positions not in the map this sets null text, but the header is hidden at those
            // positions anyway.
            getHeader().setText(sections.get(position));
        }
        if (((BaseGroup) model).getIsBroken()) {
            getAction().setImageResource(R.drawable.icn_broken_group);
        } else {
            getAction().setImageResource(R.drawable.action_selector);
        }
    }

    @Override
    protected void initUIComponents() {
        header = getView().findViewById(R.id.header);
        name = getView().findViewById(R.id.name);
        members = getView().findViewById(R.id.members);
        selected = getView().findViewById(R.id.selected);
        action = getView().findViewById(R.id.action);
    }

    @Override
    protected void addListener() {
        getView().setOnClickListener(this);
        getView().setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        getOnClickListener().onClickListener(view, model);
    }

    public void setModel(BaseObject model) {
        this.model = model;
    }

    public TextView getHeader() {
        return header;
    }

    public TextView getName() {
        return name;
    }

    public TextView getMembers() {
        return members;
    }

    public TextView getSelected() {
        return selected;
    }

    public void setSelected(TextView selected) {
        this.selected = selected;
    }

    public ImageView getAction() {
        return action;
    }

    @Override
    public boolean onLongClick(View view) {
        // The press is passed on only when the group is not broken and its size is at least 1 and
        // below the configured maximum. The action icon, not the pressed row, is passed as the
        // anchor view. Example with a maximum of 10: size 5 is passed on; size 10 or more shows
        // the maximum message; size 0 shows the empty-group message; a broken group of size 5
        // returns false with no message.
        if (!((BaseGroup) model).getIsBroken() && ((BaseGroup) model).getGroupSize() < QuickChatConfigurations.getGroupMembersMaxLimitKey(getContext()) && ((BaseGroup) model).getGroupSize() > 0) {
            getOnLongClickListener().onLongClickListener(action, model);
            return true;
        } else if (((BaseGroup) model).getGroupSize() >= QuickChatConfigurations.getGroupMembersMaxLimitKey(getContext())) {
            Snackbar.make(view, QCUtility.getMaximumGroupMembersMessage(getContext()), Snackbar.LENGTH_SHORT).show();
        } else if (((BaseGroup) model).getGroupSize() == 0) {
            Snackbar.make(view, R.string.error_empty_group, Snackbar.LENGTH_SHORT).show();
        }
        return false;
    }
}
