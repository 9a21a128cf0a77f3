// Stand-in for the conferencing SDK (not served here): turns a Retrofit call to the conference
// service into a promise.
package com.calvofen.sdk.utils;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;

import retrofit2.Call;
import retrofit2.Response;

public final class HttpHelper {
    private HttpHelper() {
    }

    /**
     * The answer of a successful call: its body and the whole response.
     */
    public static class HttpAnswer<T, R> {
        public final T object;
        public final Response<R> response;

        public HttpAnswer(T object, Response<R> response) {
            this.object = object;
            this.response = response;
        }
    }

    /**
     * Resolves with the body of a 2xx answer. Other answers reject with an HttpException naming
     * origin; a failed exchange rejects with its error.
     */
    public static <T> Promise<HttpAnswer<T, T>> promise(Call<T> call, ServerErrorOrigin origin) {
        return new Promise<>(solver -> call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    solver.resolve(new HttpAnswer<>(response.body(), response));
                } else {
                    solver.reject(new HttpException(origin + " failed with HTTP " + response.code(), response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable error) {
                solver.reject(error);
            }
        }));
    }
}
