/*
 * Hands every broadcast it receives to Utility's network-state handler, passing only the context
 * and not reading the intent.
 */
package com.ixrino.cloudmessage.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrino.cloudmessage.utils.Utility;

/**
 * Class to handle network state change receiver.
 */
public class NetworkState extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utility.actionOnNetworkStateChange(context);
    }
}
