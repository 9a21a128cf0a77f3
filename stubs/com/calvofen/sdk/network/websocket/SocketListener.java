// Stand-in for the conferencing SDK (not served here): told what happens on the conference socket.
package com.calvofen.sdk.network.websocket;

import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.services.authenticate.WebSocketState;

import okhttp3.WebSocket;

public interface SocketListener {
    void onDisconnected();

    void onTextMessage(String message);

    void onConnect(WebSocket webSocket);

    void onClose();

    void onConnecting();

    void onError(HttpException restApiException);

    void onStateChanged(WebSocketState newState);

    void onReconnecting();
}
