/*
 * Adapts a Retrofit callback to ServerConnectionListener. Every outcome is tagged with the request
 * code given at construction, so one listener can serve several calls.
 */
package com.mobile.emojis.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallback implements Callback {

  private ServerConnectionListener listener;
  private int requestCode;

  public RetrofitCallback(ServerConnectionListener listener, int requestCode) {
    this.listener = listener;
    this.requestCode = requestCode;
    // The start of the request is reported at construction, not when the request is actually sent.
    listener.onPreExecute();
  }

  @Override
  public void onResponse(Call call, Response response) {
    if (response.isSuccessful()) {
      ServerResponse serverResponse = new ServerResponse(requestCode, response);
      listener.onSuccess(serverResponse);
    } else {
      // Non-2xx responses and transport errors both reach onFailure with only the request code.
      listener.onFailure(requestCode);
    }
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    listener.onFailure(requestCode);
  }
}
