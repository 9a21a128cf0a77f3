/*
 * Declares the Retrofit calls for a conference's lifecycle on the server: create or fetch a demo,
 * replay, join, invite, decline, report a media error and leave. Conference ids go into the URL
 * path and payloads go as request bodies, with small nested classes shaping the bodies built from
 * SDK objects. Calls whose reply is not mapped to a model return a raw ResponseBody.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.sdk.events.restapi.ReplayConferenceResult;
import com.calvofen.sdk.events.restapi.ResumeConference;
import com.calvofen.sdk.json.CreateConferenceParams;
import com.calvofen.sdk.json.JoinParameters;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.SdkConferenceInvitation;
import com.calvofen.sdk.json.SdkConferenceReplayBody;
import com.calvofen.sdk.models.v1.CreateConferenceResult;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiConferenceAccess {

    /**
     * One invitee as sent to the invite call; each field is read through Opt, and orNull leaves it
     * null when the chain yields nothing.
     */
    class InvitationParticipant {
        public String externalId;
        public String externalName;
        public String externalPhotoUrl;

        public InvitationParticipant(ParticipantInfo profile) {
            this.externalId = Opt.of(profile).then(ParticipantInfo::getExternalId).orNull();
            this.externalName = Opt.of(profile).then(ParticipantInfo::getName).orNull();
            this.externalPhotoUrl = Opt.of(profile).then(ParticipantInfo::getAvatarUrl).orNull();
        }
    }

    /**
     * Invite body built from ParticipantInfo entries, each turned into an InvitationParticipant
     * through Map.map.
     */
    class InvitationNewArch {
        public List<InvitationParticipant> externalProfiles;

        public InvitationNewArch(List<ParticipantInfo> invitees) {
            externalProfiles = Map.map(invitees, InvitationParticipant::new);
        }
    }

    /**
     * The fixed headers declare JSON both for the request body and for the expected reply.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("v1/conferences/create")
    Call<CreateConferenceResult> create(@Body CreateConferenceParams createConferenceParams);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("v1/conferences/{id}/replay")
    Call<ReplayConferenceResult> replay(@Path("id") String conferenceId,
                                        @Body SdkConferenceReplayBody body);

    @GET("v1/conferences/demo")
    Call<CreateConferenceResult> demo();

    @POST("v1/conferences/{conferenceId}/join")
    Call<ResumeConference> join(@Path("conferenceId") String conferenceId,
                                @Body JoinParameters body);


    /**
     * Two invite overloads share one path and differ only in body type; Java overload resolution
     * picks one by the argument's type, so the same endpoint receives either body shape.
     */
    @POST("v1/conferences/{conferenceId}/invite")
    Call<ResponseBody> invite(@Path("conferenceId") String conferenceId,
                              @Body SdkConferenceInvitation body);

    @POST("v1/conferences/{conferenceId}/invite")
    Call<ResponseBody> invite(@Path("conferenceId") String conferenceId,
                              @Body InvitationNewArch body);

    @POST("v1/conferences/{id}/decline")
    Call<ResponseBody> decline(@Path("id") String conferenceId);


    /**
     * Reports a media engine failure for the conference, with the body derived from the exception.
     */
    @POST("v1/conferences/{id}/error")
    Call<ResponseBody> error(@Path("id") String conferenceId,
                             @Body MediaEngineExceptionBody exceptionBody);

    @POST("v1/conferences/{conferenceId}/leave")
    Call<ResponseBody> leave(@Path("conferenceId") String conferenceId,
                             @Body LeaveBody leaveBody);

    /**
     * Body for leave; reason starts as "hangUp" and is a public field that callers may replace.
     */
    class LeaveBody {
        public String reason = "hangUp";
    }

    class MediaEngineExceptionBody {
        public static final String type = "SendErrorRequest";

        public String errorType;
        public String errorDescription;

        /**
         * errorType is the exception's simple class name and errorDescription its message, each
         * taken through Opt so that a missing error or message yields null.
         */
        public MediaEngineExceptionBody(MediaEngineException error) {
            this.errorType = Opt.of(error).then(Object::getClass).then(Class::getSimpleName).orNull();
            this.errorDescription = Opt.of(error).then(Throwable::getMessage).orNull();
        }

    }
}
