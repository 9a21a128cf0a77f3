package com.bridalio.listener;

import com.bridalio.network.NetworkError;

/**
 * Receives the outcome of a REST call made through RestCallback. The request code tells the
 * listener which call the outcome belongs to.
 */
public interface NetworkResponseListener {

    void onSuccess(Object response, int requestCode);

    void onFailure(NetworkError error, int requestCode);
}
