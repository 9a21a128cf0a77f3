package com.zalsalin.voice.devicemanagement.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Registers broadcast receivers under a token, so that everything registered for one observer can
 * be unregistered at once.
 */
public class IntentReceivers {

    /**
     * Receives the broadcasts of one action.
     */
    public interface Receiver {
        /**
         * @param intent The broadcast.
         * @param isSticky true for the sticky broadcast delivered at registration.
         */
        void onReceive(Intent intent, boolean isSticky);
    }

    private final Context context;
    private final Map<Object, List<BroadcastReceiver>> receiversByToken = new HashMap<>();

    public IntentReceivers(Context context) {
        this.context = Objects.requireNonNull(context);
    }

    /**
     * Start receiving the broadcasts of an action. They are handed to receiver on executor.
     * @param token The token to unregister with.
     * @param action The broadcast action.
     * @param receiver Gets each broadcast.
     * @param executor Runs receiver.
     * @return the current sticky broadcast of the action, or null if there is none.
     */
    public synchronized Intent register(Object token, final String action, final Receiver receiver, final Executor executor) {
        Objects.requireNonNull(token);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final boolean isSticky = isInitialStickyBroadcast();
                executor.execute(Task.create("IntentReceivers: " + action, () -> receiver.onReceive(intent, isSticky)));
            }
        };

        // The actions are sent by the system and by other apps (the Bluetooth stack), so the
        // receiver is exported where Android asks to say so.
        Intent sticky;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sticky = context.registerReceiver(broadcastReceiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        } else {
            sticky = context.registerReceiver(broadcastReceiver, new IntentFilter(action));
        }

        List<BroadcastReceiver> receivers = receiversByToken.get(token);
        if (receivers == null) {
            receivers = new ArrayList<>();
            receiversByToken.put(token, receivers);
        }
        receivers.add(broadcastReceiver);
        return sticky;
    }

    /**
     * Stop every receiver registered under token. A token with no receivers is ignored.
     */
    public synchronized void unregister(Object token) {
        List<BroadcastReceiver> receivers = receiversByToken.remove(token);
        if (receivers == null) {
            return;
        }
        for (BroadcastReceiver receiver : receivers) {
            context.unregisterReceiver(receiver);
        }
    }
}
