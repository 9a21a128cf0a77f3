/*
 * Lists groups with a selection state: each row's highlight and count depend on whether its group
 * is in the selected set. The selected set and the group-to-users map are held by reference, so
 * the owning screen changes them and then calls a notify method to redraw. Section labels set
 * through setSections reach rows on their next bind.
 */
package com.tallenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.group.BaseGroup;
import com.tallenia.model.member.DownlineUser;
import com.tallenia.viewholder.GroupViewHolder;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupAdapter extends BaseAdapter {

    private Map<Integer, String> sections;
    private Map<BaseObject, List<DownlineUser>> groupUsers;
    private Set<BaseGroup> selectedGroups;

    public GroupAdapter(Context context, List<BaseObject> groups, Set<BaseGroup> selectedGroups,
                        Map<BaseObject, List<DownlineUser>> groupUsers, int resLayoutId, RecyclerOnClickListener onClickListener,
                        RecyclerOnLongClickListener onLongClickListener) {
        super(context, groups, resLayoutId, onClickListener, onLongClickListener);
        this.groupUsers = groupUsers;
        this.selectedGroups = selectedGroups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getResLayoutId(), parent, false);
        return new GroupViewHolder(getContext(), v, getOnClickListener(), getOnLongClickListener());
    }

    /**
     * This may be null until set; the same map is passed to every holder as it binds.
     */
    public void setSections(Map<Integer, String> sections) {
        this.sections = sections;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseObject baseCollection = getCollection().get(position);
        GroupViewHolder groupViewHolder  = ((GroupViewHolder)holder);
        groupViewHolder.setSections(sections);
        groupViewHolder.setModel(baseCollection);
        groupViewHolder.updateView(position, baseCollection);
        // Membership uses the group objects' equals and hashCode.
        boolean isSelected = selectedGroups.contains(baseCollection);
        groupViewHolder.getAction().setSelected(isSelected);
        groupViewHolder.getView().setBackgroundColor(getContext().getResources().getColor(isSelected ? R.color.gray_light : android.R.color.white));
        groupViewHolder.getView().setSelected(isSelected);
        // A selected group shows its full size from getGroupSize, so the item must be a BaseGroup.
        // An unselected one shows how many users the map holds for it, for example "3" for three,
        // or "0" when the map has no entry.
        if(isSelected) {
            groupViewHolder.getSelected().setText(((BaseGroup)baseCollection).getGroupSize() + "");
        } else {
            groupViewHolder.getSelected().setText(groupUsers.containsKey(baseCollection) ? groupUsers.get(baseCollection).size()+"" : "0");
        }
    }

    @Override
    public int getItemCount() {
        return getCollection() == null ? 0 : getCollection().size();
    }

}
