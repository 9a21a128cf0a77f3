/*
 * Declares the Retrofit endpoints for live streaming and social features: channel setup, cloud
 * function triggers, HLS enabling, push notifications, follower and following lists, status
 * updates and custom groups. Each method returns an unexecuted Call, which the caller enqueues,
 * for example with a RestCallback, or executes. RestClient builds the implementation with the Gson
 * converter first, so @Body objects become JSON. Paths that start with a slash resolve against the
 * host root of the base URL. Paths without a slash resolve under the base URL's own path.
 */
package com.bridalio.network

import com.bridalio.model.followers.FollowersListResponseHolder
import com.bridalio.model.followings.FollowingsListResponseHolder
import com.bridalio.model.followingstatus.FollowingStatusResponseHolder
import com.bridalio.model.notifications.NotificationStatusResponseHolder
import com.bridalio.model.notifications.PushData
import com.bridalio.model.notifications.PushToCustomGroupResponseHolder
import com.bridalio.model.push.PushResponseHolder
import com.bridalio.model.upstream.ChannelResponseHolder
import com.bridalio.model.upstream.CompleteResponse
import com.bridalio.model.upstream.GroupResponseData
import com.bridalio.model.upstream.HLSData
import com.bridalio.model.upstream.SetUPLiveResponseHolder
import com.bridalio.model.upstream.UpstreamData

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface LSNetworkService {

    /**
     * Register or upstream
     *
     * @return Call of type response holder
     */
    @POST("users/{member_id}/channels")
    fun setupUpstreamChannel(@Path("member_id") memberId: String,
                             @HeaderMap headers: Map<String, String>): Call<ChannelResponseHolder>

    /**
     * Trigger cloud function live status update for followings
     *
     * @return Call of type response holder
     */
    @POST
    fun triggerCloudFunctionUpdateLiveFollowing(@Url url: String,
                                                @Body body: UpstreamData): Call<SetUPLiveResponseHolder>

    /**
     * Trigger cloud function live status update for the user
     *
     * @return Call of type response holder
     */
    @POST
    fun triggerCloudFunctionUpdateLiveUser(@Url url: String,
                                           @Body body: UpstreamData): Call<SetUPLiveResponseHolder>

    /**
     * Enables HLS for a conference
     *
     * @return Call of type response holder
     */
    @POST("api/v3/users/{member_id}/conferences/{conference_id}/enable_hls")
    fun createHLSURL(@Path("member_id") memberId: String,
                     @Path("conference_id") conferenceId: String,
                     @Body hlsData: HLSData): Call<PushResponseHolder>


    /**
     * Form-encoded POST: the four named fields and every entry of body are sent as form pairs.
     */
    @FormUrlEncoded
    @POST("/api/v3/users/{member_id}/conferences/{conference_id}/push_notification")
    fun sendPushNotificationsToFollowers(@Path("member_id") memberId: String,
                                         @Path("conference_id") conferenceId: String,
                                         @Field("conference_alias") conferenceAlias: String,
                                         @Field("stream_id") streamId: String,
                                         @Field("member_name") memberName: String,
                                         @Field("ltdid") ltdId: String,
                                         @FieldMap body: Map<String, String>): Call<PushResponseHolder>


    /**
     * Paging goes through the query parameters, and queryMap entries are added and URL-encoded
     * because encoded is false. For example, offset 0 and limit 20 give
     * offset_value=0&limit_value=20 plus those entries.
     */
    @GET("/users/{member_id}/followers")
    fun getFollowersViaNetwork(@Path("member_id") memberId: String, @Query("offset_value") offset: Int,
                               @Query("limit_value") limit: Int, @QueryMap(encoded = false) queryMap: Map<String, String>): Call<FollowersListResponseHolder>

    /**
     * Same paging contract as getFollowersViaNetwork, for the accounts memberId follows.
     */
    @GET("/users/{member_id}/followings")
    fun getFollowingsViaNetwork(@Path("member_id") memberId: String, @Query("offset_value") offset: Int,
                               @Query("limit_value") limit: Int,@QueryMap(encoded = false) queryMap: Map<String, String>): Call<FollowingsListResponseHolder>

    /**
     * Sends following_status as an integer form field, and body adds any extra form fields.
     */
    @FormUrlEncoded
    @POST("/users/{member_id}/followings/{target_member_id}")
    fun updateFollowingStatus(@Path("member_id") memberId: String, @Path("target_member_id") targetMemberId: String, @Field("following_status") status: Int, @FieldMap body: Map<String, String>): Call<FollowingStatusResponseHolder>

    /**
     * Same form layout as updateFollowingStatus, but sends notification_status to the
     * notifications sub-path.
     */
    @FormUrlEncoded
    @POST("/users/{member_id}/followings/{target_member_id}/notifications")
    fun updateNotificationStatus(@Path("member_id") memberId: String, @Path("target_member_id") targetMemberId: String, @Field("notification_status") status: Int, @FieldMap body: Map<String, String>): Call<NotificationStatusResponseHolder>


    /**
     * With no leading slash, this path is appended to the base URL's path. The Boolean flags are
     * sent as the text true or false.
     */
    @FormUrlEncoded
    @POST("custom-groups/get-all-groups")
    fun getAllGroups(@Field("include_system") includeSystemGroups: Boolean,
                     @Field("include_user_group") includeCustomGroups: Boolean,
                     @Field("include_connections") includeConnections: Boolean,
                     @Field("member_id") memberId: String): Call<CompleteResponse<GroupResponseData>>

    /**
     * The Content-Type header is fixed, headers adds values per call, and pushData is serialized
     * to JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("push-api/notifications/notify-group")
    fun sendPushToCustomGroupForLiveStream(@HeaderMap headers: Map<String,String>,
            @Body pushData: PushData): Call<PushToCustomGroupResponseHolder>


}
