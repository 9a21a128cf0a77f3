// Stand-in for the conferencing SDK (not served here): the screen share endpoints of the conference
// service.
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.json.MediaResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiScreenShare {
    @POST("v1/conferences/{id}/screenshare/start")
    Call<MediaResponse> startScreenShare(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/screenshare/stop")
    Call<MediaResponse> stopScreenShare(@Path("id") String conferenceId);
}
