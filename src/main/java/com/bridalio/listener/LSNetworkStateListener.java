package com.bridalio.listener;

/**
 * Told when internet connectivity comes and goes.
 */
public interface LSNetworkStateListener {

    void onNetworkConnected();

    void onNetworkDisconnected();
}
