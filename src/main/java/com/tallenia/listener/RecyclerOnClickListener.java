package com.tallenia.listener;

import android.view.View;

/**
 * Row click from a list view holder: the clicked view and the row's model.
 */
public interface RecyclerOnClickListener {
    void onClickListener(View view, Object object);
}
