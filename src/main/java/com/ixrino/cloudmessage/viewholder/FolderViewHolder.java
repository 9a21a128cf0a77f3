/*
 * Holds the checked text view of a drawer folder row, found once by id so it can be reused on each
 * bind.
 */
package com.ixrino.cloudmessage.viewholder;

import android.view.View;
import android.widget.CheckedTextView;

import com.ixrino.cloudmessage.R;

/**
 * Intent: For drawer menu folder item view.
 *
 */
public class FolderViewHolder {

    private CheckedTextView folderCheckedTv;

    public FolderViewHolder(View baseView){

     folderCheckedTv = (CheckedTextView) baseView.findViewById(R.id.folder_text);

    }


    public CheckedTextView getFolderCheckedTv() {
        return folderCheckedTv;
    }


}
