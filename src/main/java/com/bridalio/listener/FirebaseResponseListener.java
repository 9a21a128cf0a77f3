package com.bridalio.listener;

/**
 * Receives converted Firebase data, or the error message of a failed read or subscription.
 */
public interface FirebaseResponseListener {

    void onSuccess(Object data);

    void onFailure(Object data);
}
