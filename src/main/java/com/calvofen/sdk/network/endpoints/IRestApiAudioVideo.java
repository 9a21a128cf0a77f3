/*
 * Declares the Retrofit calls that start and stop a participant's video, or a chosen set of media,
 * in a conference; each path is built from the conference id and participant id, and each reply is
 * a MediaResponse.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.json.MediaResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiAudioVideo {


    /**
     * Request body naming the media to act on: "video" comes before "audio" when both flags are
     * set, and both false sends an empty list.
     */
    class MediaBody {
    public ArrayList<String> media = new ArrayList<>();
        public MediaBody(boolean streamVideo, boolean sendAudio) {
            if (streamVideo) {
                media.add("video");
            }
            if (sendAudio) {
                media.add("audio");
            }
        }
    }

    @GET("v1/conferences/{id}/video/{uid}/start")
    Call<MediaResponse> startVideo(@Path("id") String conferenceId, @Path("uid") String participantId);


    @GET("v1/conferences/{id}/video/{uid}/stop")
    Call<MediaResponse> stopVideo(@Path("id") String conferenceId, @Path("uid") String participantId);


    @POST("v1/conferences/{id}/media/{uid}/start")
    Call<MediaResponse> startMedia(@Path("id") String conferenceId, @Path("uid") String participantId, @Body MediaBody body);

    @POST("v1/conferences/{id}/media/{uid}/stop")
    Call<MediaResponse> stopMedia(@Path("id") String conferenceId, @Path("uid") String participantId, @Body MediaBody body);

}
