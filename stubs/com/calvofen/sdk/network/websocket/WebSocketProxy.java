// Stand-in for the conferencing SDK (not served here): the socket to the conference service. The
// service is not run here, so the socket is connected in process and goes through the same states
// and callbacks.
package com.calvofen.sdk.network.websocket;

import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.authenticate.WebSocketExpandedState;
import com.calvofen.sdk.services.authenticate.WebSocketState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSocketProxy {
    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    private WebSocketExpandedState state = WebSocketExpandedState.CLOSED;
    private boolean cancelled;

    /**
     * @param versionName the SDK version the socket announces
     */
    public WebSocketProxy(String versionName) {
    }

    public void addListener(SocketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    public void removeListeners() {
        listeners.clear();
    }

    /**
     * Connects with the session of calvofenHttp. Without a socket address (SDK not initialized)
     * the socket stays closed.
     *
     * @param token a token to connect with instead of the session's, or null
     */
    public void connect(CalvofenHttp calvofenHttp, String token) {
        if (cancelled || null == calvofenHttp.getSocketUrl()) return;
        state = WebSocketExpandedState.CONNECTING;
        for (SocketListener listener : listeners) listener.onConnecting();
        state = WebSocketExpandedState.CONNECTED;
        for (SocketListener listener : listeners) listener.onConnect(null);
    }

    /**
     * Stops any connection in progress.
     */
    public void cancel() {
        cancelled = true;
    }

    public void disconnect() {
        boolean wasOpen = isOpen();
        state = WebSocketExpandedState.CLOSED;
        if (wasOpen) {
            for (SocketListener listener : listeners) listener.onClose();
        }
    }

    public boolean isOpen() {
        return WebSocketExpandedState.CONNECTED == state;
    }

    public WebSocketExpandedState expandedSocketState() {
        return state;
    }

    public WebSocketState socketState() {
        switch (state) {
            case CONNECTED:
                return WebSocketState.CONNECTED;
            case CONNECTING:
            case RECONNECTING:
                return WebSocketState.CONNECTING;
            default:
                return WebSocketState.CLOSED;
        }
    }
}
