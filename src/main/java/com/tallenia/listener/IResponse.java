package com.tallenia.listener;

/**
 * Callbacks of a background task: started, finished (with success flag and result), cancelled,
 * and failed. tag names the task that reports.
 */
public interface IResponse {
    void onStarted(String tag);

    void onFinished(boolean success, Object data, String tag);

    void onCancelled();

    void onError(String tag, String details);
}
