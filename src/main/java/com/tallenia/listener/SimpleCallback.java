package com.tallenia.listener;

/**
 * Told once when an operation is done.
 */
public interface SimpleCallback {
    void onDone();
}
