package com.mobile.emojis.network;

import com.mobile.emojis.model.Data;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Emoji catalogue, read relative to the emoji base URL, which must end with "/".
 */
public interface MessagingService {

    /**
     * One entry per category: [{type, icons:[{code, url}]}].
     */
    @GET("emojiMap.json")
    Call<List<Data>> fetchEmojis();
}
