package com.tallenia.listener;

import android.view.View;

/**
 * Row long press from a list view holder: the pressed view and the row's model.
 */
public interface RecyclerOnLongClickListener {
    void onLongClickListener(View view, Object object);
}
