/*
 * Backs a token autocomplete of groups: rows show the group name and ID, and keepObject decides
 * which groups stay for the typed mask.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.Group;
import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.List;

public class RecipientFilteredArrayAdapter extends FilteredArrayAdapter<Group> {
    private int layoutId = 0;
    public RecipientFilteredArrayAdapter(Context context, int resource, List<Group> objects) {
        super(context, resource, objects);
        this.layoutId = resource;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = l.inflate(layoutId, parent, false);
            // Stops the scrollbar from fading when the rows are shown in a ListView.
            if(parent instanceof ListView)
                parent.setScrollbarFadingEnabled(false);
        }
        Group recipient = getItem(position);
        ((TextView)convertView.findViewById(R.id.title)).setText(recipient.getName());
        ((TextView)convertView.findViewById(R.id.subtitle)).setText(recipient.getGroupID());
        return convertView;
    }


    @Override
    protected boolean keepObject(Group obj, String mask) {
        mask = mask.toLowerCase();
        // The match is a case-insensitive prefix test on the first word of the name, on the second
        // word only when the name has exactly two words, and on the group ID. For name Ann Lee
        // with ID G12, mask LE matches through lee and g1 through the ID; for Ann Marie Lee only
        // ann and the ID are tested. An empty mask keeps every group.
        String[] strings = obj.getName().split(" ");
        String firstName = "";
        String lastName = "";
        if(strings.length > 0) {
            firstName = strings[0].toLowerCase();
            if (strings.length == 2)
                lastName = strings[1].toLowerCase();
        }
        String number = obj.getGroupID().toLowerCase();
        boolean result = firstName.startsWith(mask) || lastName.startsWith(mask) || number.startsWith(mask);
        return result;
    }
}
