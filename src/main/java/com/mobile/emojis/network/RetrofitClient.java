/*
 * Builds one Retrofit instance with a default OkHttpClient and Gson conversion, and exposes the
 * MessagingService proxy it creates.
 */
package com.mobile.emojis.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient
{
    private final MessagingService messagingService;

    public RetrofitClient(String baseUrl)
    {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // Retrofit throws IllegalArgumentException when baseUrl has a path that does not end in a
        // slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        messagingService = retrofit.create(MessagingService.class);
    }

    public MessagingService getMessagingService(){ return messagingService; }

}
