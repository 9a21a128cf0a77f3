// Stand-in for the conferencing SDK (not served here): a failed HTTP exchange with the conference
// service.
package com.calvofen.sdk.events.error;

import retrofit2.Response;

public class HttpException extends Exception {
    private final Response<?> response;

    public HttpException(String message, Response<?> response) {
        super(message);
        this.response = response;
    }

    public Response<?> getResponse() {
        return response;
    }
}
