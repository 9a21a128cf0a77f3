/*
 * Pairs a successful Retrofit response with the request code it was issued under, so one listener
 * handling several requests can tell which one finished.
 */
package com.ixrino.cloudmessage.operations;

import com.ixrino.cloudmessage.model.BaseModel;

import retrofit2.Response;

public class ServerResponse {
    private int requestCode;
    /**
     * Kept raw so the listener can read status, headers and the converted body itself.
     */
    private Response<BaseModel> responseObject;

    public ServerResponse(int requestCode, Response<BaseModel> responseObject) {
        this.requestCode = requestCode;
        this.responseObject = responseObject;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Response<BaseModel> getResponseObject() {
        return responseObject;
    }
}
