/*
 * Calls a listener's onRefresh after a delay, on the thread whose Looper this handler was created
 * on.
 */
package com.ixrino.cloudmessage.handlers;

import android.os.Handler;
import android.os.Message;

import com.ixrino.cloudmessage.interfaces.RefreshListener;
import com.ixrino.cloudmessage.utils.DebugHelper;

public class RefreshHandler extends Handler {

    private RefreshListener listener;
    private int delayMillis;

    public RefreshHandler(int delayMillis, RefreshListener listener) {
        this.delayMillis = delayMillis;
        this.listener = listener;
    }

    /**
     * Each call starts its own sleeping thread, so two calls give two refreshes. If that thread is
     * interrupted, no message is sent and no refresh happens.
     */
    public void invoke() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                    sendEmptyMessage(0);
                } catch (InterruptedException exe) {
                    DebugHelper.trackException(exe);
                }
            }
        }).start();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            listener.onRefresh();
        }
    }
}
