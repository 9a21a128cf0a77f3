/*
 * Builds one Retrofit MessagingService for a base URL, with Gson converting bodies. When enabled,
 * the client itself is installed as an OkHttp interceptor that stamps token headers on every
 * outgoing request.
 */
package com.ixrino.cloudmessage.operations;

import com.ixrino.cloudmessage.utils.Utility;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient implements Interceptor {
    private final MessagingService messagingService;

    public RetrofitClient(String baseUrl, boolean enableTokenInterceptor) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Without this flag no token headers are added, which suits calls made before any login.
        if (enableTokenInterceptor) {
            httpClient.addInterceptor(this);
        }

        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        messagingService = retrofit.create(MessagingService.class);
    }

    public MessagingService getMessagingService() {
        return messagingService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Both headers get the access token read from Utility at request time, so a token stored
        // later is picked up without rebuilding the client.
        Request newRequest = originalRequest.newBuilder()
                .addHeader("X-Token", Utility.getInstance().getAccessToken())
                .addHeader("R-Token", Utility.getInstance().getAccessToken())
                .build();

        return chain.proceed(newRequest);
    }
}
