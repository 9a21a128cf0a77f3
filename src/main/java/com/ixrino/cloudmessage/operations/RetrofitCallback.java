/*
 * Adapts a Retrofit callback to a ServerConnectionListener, tagging every outcome with the request
 * code given at construction.
 */
package com.ixrino.cloudmessage.operations;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallback implements Callback {


    private ServerConnectionListener listener;
    private int requestCode;

    public RetrofitCallback(ServerConnectionListener listener, int requestCode) {
        this.listener = listener;
        this.requestCode = requestCode;
        // onPreExecute fires when the callback is created, so creating it just before enqueueing
        // keeps the order pre-execute, then success or failure.
        listener.onPreExecute();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A non-2xx HTTP status is reported exactly like a network error, with only the request
        // code and no body.
        if (response.isSuccessful()) {
            ServerResponse serverResponse = new ServerResponse(requestCode, response);
            listener.onSuccess(serverResponse);
        } else {
            listener.onFailure(requestCode);
        }
    }


    @Override
    public void onFailure(Call call, Throwable t) {
        listener.onFailure(requestCode);
    }
}
