/*
 * Lists folders by name in ui_list_item rows, caching a FolderViewHolder in each row's tag. The
 * adapter keeps its own reference to the list it also passes to ArrayAdapter, and reads both the
 * count and each item from that reference.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.viewholder.FolderViewHolder;

import java.util.List;

public class FolderAdapter extends ArrayAdapter<FolderInfo> implements Filterable {

    private Context context;
    private List<FolderInfo> folders;

    public FolderAdapter(Context context, int textViewResourceId,
                             List<FolderInfo> folders) {
        super(context, textViewResourceId, folders);
        this.folders = folders;
        this.context = context;
    }

    /**
     * Overridden so a null list yields zero rows.
     */
    @Override
    public int getCount() {
        return folders != null ? folders.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.ui_list_item, null);
        }
        FolderViewHolder folderViewHolder=(FolderViewHolder) view.getTag();
        if(null==folderViewHolder){
            folderViewHolder=new FolderViewHolder(view);
            view.setTag(folderViewHolder);
        }
        FolderInfo folderData = folders.get(position);
        // A null entry sets no text, so the row keeps whatever name its view last showed.
        if (null != folderData) {
            folderViewHolder.getFolderCheckedTv().setText(folderData.getFolderName());

        }
        return view;
    }
}
