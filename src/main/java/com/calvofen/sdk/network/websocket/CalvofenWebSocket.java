/*
 * Owns the SDK's WebSocket connection by keeping a single WebSocketProxy and a shared listener
 * that turns proxy callbacks into dispatcher events and EventBus posts. connect replaces any
 * current proxy with a fresh one built from the environment's version name, while close tears it
 * down and reports CLOSED. State queries read the current proxy and report CLOSED when there is
 * none. Text frames and errors go to the dispatcher under the SOCKET_MESSAGE and SOCKET_ERROR
 * keys.
 */
package com.calvofen.sdk.network.websocket;

import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.events.sdk.WebSocketExpandedStateChangeEvent;
import com.calvofen.sdk.services.CalvofenDispatcher;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.authenticate.WebSocketExpandedState;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.Opt;

import okhttp3.WebSocket;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps one WebSocketProxy at a time. Proxy events go to CalvofenDispatcher as WebSocketState and to
 * EventBus as WebSocketExpandedStateChangeEvent.
 */
public class CalvofenWebSocket {
    public final static String SOCKET_MESSAGE = "SOCKET_TEXT";
    public final static String SOCKET_ERROR = "SOCKET_ERROR";
    private static final String TAG = CalvofenWebSocket.class.getSimpleName();
    private WebSocketProxy mWebSocketProxy;

    private CalvofenHttp calvofenHttp;

    /**
     * One listener instance is reused across proxies; disconnect, connect and connecting reach
     * both channels, onStateChanged reaches only the dispatcher, onReconnecting only EventBus, and
     * onClose neither.
     */
    private SocketListener listener = new SocketListener() {

        @Override
        public void onDisconnected() {
            Log.d(TAG, "Websocket disconnect by server");
            CalvofenDispatcher.dispatch(WebSocketState.CLOSED);

            EventBus.getDefault().post(new WebSocketExpandedStateChangeEvent(WebSocketExpandedState.CLOSED));
        }

        @Override
        public void onTextMessage(String message) {
            CalvofenDispatcher.dispatch(SOCKET_MESSAGE, message);
        }

        @Override
        public void onConnect(WebSocket webSocket) {
            CalvofenDispatcher.dispatch(WebSocketState.CONNECTED);

            EventBus.getDefault().post(new WebSocketExpandedStateChangeEvent(WebSocketExpandedState.CONNECTED));
        }

        @Override
        public void onClose() {

        }

        @Override
        public void onConnecting() {
            CalvofenDispatcher.dispatch(WebSocketState.CONNECTING);

            EventBus.getDefault().post(new WebSocketExpandedStateChangeEvent(WebSocketExpandedState.CONNECTING));
        }

        // Logging the response message and body sits inside try, so a failure while reading them
        // still lets the error be dispatched; the dispatched text is "Error " followed by the
        // exception message, e.g. "Error timeout".
        @Override
        public void onError(HttpException restApiException) {
            restApiException.printStackTrace();

            if (null != restApiException.getResponse()) {
                try {
                    Log.d(TAG, "onError: http exception for socket (message) " + restApiException.getResponse().message());
                    Log.d(TAG, "onError: http exception for socket (body) " + restApiException.getResponse().body().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            CalvofenDispatcher.dispatch(SOCKET_ERROR, "Error " + restApiException.getMessage());
        }

        @Override
        public void onStateChanged(WebSocketState newState) {
            Log.d(TAG, "onStateChanged: newState:=" + newState);
            CalvofenDispatcher.dispatch(newState);
        }

        @Override
        public void onReconnecting() {
            Log.d(TAG, "Websocket reconnecting");
            EventBus.getDefault().post(new WebSocketExpandedStateChangeEvent(WebSocketExpandedState.RECONNECTING));
        }
    };

    private AbstractCalvofenEnvironmentHolder environment_holder;

    public CalvofenWebSocket(CalvofenSDK calvofenSDK, CalvofenHttp calvofenHttp) {
        environment_holder = calvofenSDK.getCalvofenEnvironmentHolder();
        this.calvofenHttp = calvofenHttp;
    }

    /**
     * The old proxy's listeners are removed before it is cancelled and disconnected, so callbacks
     * it raises while shutting down do not reach the shared listener; a new proxy is then created
     * on every call and connected with a null second argument.
     */
    public void connect() {
        if (null != mWebSocketProxy) {
            mWebSocketProxy.removeListeners();
            mWebSocketProxy.cancel();
            mWebSocketProxy.disconnect();
        }

        createProxy();
        mWebSocketProxy.connect(calvofenHttp, null);

    }

    /**
     * CLOSED is dispatched first even when no proxy exists, and the field is nulled so that later
     * state queries fall back to CLOSED.
     */
    private void clear() {
        CalvofenDispatcher.dispatch(WebSocketState.CLOSED);
        if (null != mWebSocketProxy) {
            mWebSocketProxy.cancel();
            mWebSocketProxy.disconnect();
            mWebSocketProxy.removeListener(listener);
            mWebSocketProxy.removeListeners();
        }
        mWebSocketProxy = null;
    }

    private void createProxy() {
        mWebSocketProxy = new WebSocketProxy(environment_holder.getVersionName());
        mWebSocketProxy.addListener(listener);
    }

    /**
     * The flag is ignored; every call clears the proxy.
     */
    public void close(boolean b) {
        clear();
    }

    public boolean isOpen() {
        return (null != mWebSocketProxy && mWebSocketProxy.isOpen());
    }

    /**
     * Same test as isOpen: true only while a proxy exists and reports itself open.
     */
    public boolean isInit() {
        return (null != mWebSocketProxy && mWebSocketProxy.isOpen());
    }

    public WebSocketExpandedState expandedSocketState() {
        return Opt.of(mWebSocketProxy).then(WebSocketProxy::expandedSocketState)
                .or(WebSocketExpandedState.CLOSED);
    }

    public WebSocketState socketState() {
        return Opt.of(mWebSocketProxy).then(WebSocketProxy::socketState).or(WebSocketState.CLOSED);
    }
}
