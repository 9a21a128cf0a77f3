package com.tallenia.listener;

import android.view.View;

/**
 * A secondary tap inside a row (the reaction button of a chat bubble).
 */
public interface SimpleClickListener {
    void onSimpleClickListener(View view, Object entity);
}
