package com.tallenia.network;

import com.tallenia.model.Header;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the NetworkServices calls against one server. JSON bodies are read with Gson. When a
 * header is given, it is set on every request this client makes (the V2 Authorization header).
 */
public class RestClient implements Interceptor {

    private final Header header;
    private final NetworkServices networkServices;

    public RestClient(String baseUrl) {
        this(baseUrl, null);
    }

    public RestClient(String baseUrl, Header header) {
        this.header = header;
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES);
        if (header != null) {
            httpBuilder.addInterceptor(this);
        }
        // The service paths are relative, so the base URL must end in "/" for them to be appended
        // to it (the configured URLs end in "/" only in some setups).
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpBuilder.build())
                .build();
        networkServices = retrofit.create(NetworkServices.class);
    }

    public NetworkServices getNetworkServices() {
        return networkServices;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // A header without a value (nothing stored yet) is left out rather than sent empty.
        if (header.getValue() == null) {
            return chain.proceed(original);
        }
        return chain.proceed(original.newBuilder().header(header.getName(), header.getValue()).build());
    }
}
