package com.bridalio.network

import android.content.Context

import com.bridalio.misc.LSAppPreference

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * RestClient generates REST calls for all services and REST interfaces and, when enabled,
 * adds the stored signature header to every request.
 */
class RestClient : Interceptor {

    private val applicationContext: Context
    /**
     * Gets apiService.
     *
     * @return the apiService
     */
    val apiService: LSNetworkService

    /**
     * Instantiates a new Rest client.
     *
     * @param baseUrl               the base url
     * @param applicationContext    the context
     * @param authenticationEnabled whether the signature header is added
     */
    constructor(baseUrl: String?, applicationContext: Context, authenticationEnabled: Boolean) {
        this.applicationContext = applicationContext
        val m_httpBuilder = OkHttpClient.Builder()
        // Connect, read and write may each take up to three minutes before the call fails with a
        // timeout.
        m_httpBuilder.connectTimeout(3, TimeUnit.MINUTES)
        m_httpBuilder.readTimeout(3, TimeUnit.MINUTES)
        m_httpBuilder.writeTimeout(3, TimeUnit.MINUTES)
        if (authenticationEnabled) {
            // The client registers itself as the interceptor. intercept therefore runs on every
            // request only when authentication is enabled.
            m_httpBuilder.addInterceptor(this)
        }
        val m_client = m_httpBuilder.build()
        // Converters are tried in order. Gson, added first, accepts nearly any type, so it also
        // handles String bodies before the scalars converter is consulted.
        val m_retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(m_client)
                .build()
        apiService = m_retrofit.create(LSNetworkService::class.java)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // The preference is read on every request, so a changed signature applies at once. With
        // none stored, the request goes out unchanged.
        val signature = LSAppPreference.getString(applicationContext, "signature") ?: return chain.proceed(original)

        // header() replaces an existing signature header instead of adding a second one.
        val requestBuilder = original.newBuilder()
                .header("signature", signature)
                .method(original.method(), original.body())
        val request = requestBuilder.build()
        return chain.proceed(request)
    }

}
