/*
 * Renders BaseModel contact rows through ViewHolderContacts, keeping the holder under the
 * R.string.holder_key tag of each row view. The list of selected groups and the statusUpdated flag
 * are handed to the holder again on every bind, so a recycled row shows the current selection and
 * status.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.viewholder.ViewHolderContacts;

import java.util.List;

public class AdapterContacts extends AdapterBase {

    private boolean statusUpdated;
    private int layoutRes;
    private List<Group> selectedContacts;

    public AdapterContacts(Context context, int resource, List<BaseModel> data, List<Group> selectedContacts) {
        super(context, resource, data);
        this.layoutRes = resource;
        this.selectedContacts = selectedContacts;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderContacts viewHolder;

        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, parent, false);
            viewHolder = new ViewHolderContacts(getContext(), convertView, selectedContacts, statusUpdated);
            // A keyed tag leaves the view's plain tag free for other use; the else branch reads it
            // back with the same key.
            convertView.setTag(R.string.holder_key, viewHolder);
        } else {
            viewHolder = (ViewHolderContacts) convertView.getTag(R.string.holder_key);
        }

        // Reads from getAllData rather than ArrayAdapter's getItem, so rows follow any list set
        // with setData.
        BaseModel myMessage = getAllData().get(position);
        viewHolder.setSelectedContacts(selectedContacts);
        viewHolder.setStatusUpdated(statusUpdated);
        viewHolder.updateView(myMessage);

        return convertView;
    }

    /**
     * Applies from the next getView; callers refresh the list themselves.
     */
    public void setStatusUpdated(boolean statusUpdated) {
        this.statusUpdated = statusUpdated;
    }


}
