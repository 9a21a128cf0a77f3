/*
 * Pairs a successful Retrofit response, whose body Gson parsed into a list of Data, with the
 * request code that identifies which call produced it.
 */
package com.mobile.emojis.network;

import com.mobile.emojis.model.Data;

import java.util.List;

import retrofit2.Response;

public class ServerResponse {

  private int requestCode;
  private Response<List<Data>> responseObject;

  public ServerResponse(int requestCode, Response<List<Data>> responseObject) {
    this.requestCode = requestCode;
    this.responseObject = responseObject;
  }

  public int getRequestCode() {
    return requestCode;
  }

  public void setRequestCode(int requestCode) {
    this.requestCode = requestCode;
  }

  public Response<List<Data>> getResponseObject() {
    return responseObject;
  }

}
