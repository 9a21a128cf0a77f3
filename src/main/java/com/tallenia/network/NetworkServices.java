/*
 * Declares Retrofit HTTP endpoints for attachment encoding, push notifications, group and member
 * listing, and thread group resolution; each method returns a Retrofit Call that sends nothing
 * until it is executed or enqueued. Paths have no leading slash, so Retrofit resolves them under
 * the base URL's path, which must end in a slash. Encoding and push each come in two forms: an
 * api/v2 path that identifies the user by ltdid, and a shorter path that sends member_id instead,
 * with otherwise identical parameters. Void calls discard any response body.
 */
package com.tallenia.network;

import com.tallenia.model.group.GroupData;
import com.tallenia.model.group.v2.V2Response;
import com.tallenia.model.member.MemberData;
import com.tallenia.model.member.v2.V2MembersResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NetworkServices {

    @FormUrlEncoded
    @POST("api/v2/quick_chat/encode_attachment")
    Call<Void> encodeViaZencoder(@Field("attachment_type") String attachmentType,
                                 @Field("s3key") String s3key,
                                 @Field("platform") String platform,
                                 @Field("ltdid") String loggedInUser,
                                 @Field("thread_id") String threadID,
                                 @Field("message_id") String messageID,
                                 @Query("signature") String signature,
                                 @Query("time_stamp") String timeStamp,
                                 @Query("_") String spaceString);

    /**
     * Same request as encodeViaZencoder, sent to a path without the api/v2 prefix and with
     * member_id in place of ltdid.
     */
    @FormUrlEncoded
    @POST("quick_chat/encode_attachment")
    Call<Void> encodeViaZencoderForCloud(@Field("attachment_type") String attachmentType,
                                 @Field("s3key") String s3key,
                                 @Field("platform") String platform,
                                 @Field("member_id") String memberId,
                                 @Field("thread_id") String threadID,
                                 @Field("message_id") String messageID,
                                 @Query("signature") String signature,
                                 @Query("time_stamp") String timeStamp,
                                 @Query("_") String spaceString);

    /**
     * This is a GET, so every argument becomes a URL query parameter, apiKey included; the int
     * page size and page number are sent as decimal strings.
     */
    @GET("GetUserGroupMembersPaged")
    Call<V2MembersResponse> fetchV2SystemGroupMembers(@Query("apiKey") String apiKey,
                                                      @Query("ltdUserId") String ltdUserId,
                                                      @Query("groupName") String groupName,
                                                      @Query("pageSize") int pageSize,
                                                      @Query("pageNumber") int pageNumber);

    /**
     * Returns all V2 system groups for one ltdUserId, with both values passed as query parameters.
     */
    @GET("GetAllGroups")
    Call<V2Response> fetchV2SystemGroups(@Query("apiKey") String apiKey,
                                         @Query("ltdUserId") String ltdUserId);

    /**
     * Pages through one custom group's members by its numeric group_id; page_size and page_number
     * are sent as form fields.
     */
    @FormUrlEncoded
    @POST("custom-groups/get-all-group-members-paged")
    Call<MemberData> getAllGroupMembersPaged(@Field("group_id") int groupId,
                                             @Field("page_size") int pageSize,
                                             @Field("page_number") int pageNumber);

    /**
     * The three booleans are sent as the strings true or false in the form body, alongside
     * member_id.
     */
    @FormUrlEncoded
    @POST("custom-groups/get-all-groups")
    Call<GroupData> getAllGroups(@Field("include_system") boolean includeSystem,
                                 @Field("include_user_group") boolean includeUserGroup,
                                 @Field("include_connections") boolean includeConnections,
                                 @Field("member_id") String memberID);

    /**
     * Unlike getAllGroupMembersPaged, this identifies a system group by group_name and member_id
     * instead of a numeric id.
     */
    @FormUrlEncoded
    @POST("custom-groups/get-system-groups-paged-members")
    Call<MemberData> getSystemGroupMembersPaged(@Field("member_id") String memberID,
                                                @Field("group_name") String groupName,
                                                @Field("page_size") int pageSize,
                                                @Field("page_number") int pageNumber);

    /**
     * Here signature and time_stamp travel as form fields, not as query parameters as in the
     * encode and push calls; version is sent as a decimal string.
     */
    @FormUrlEncoded
    @POST("quick-chat/group-resolution")
    Call<Void> resolveThreadGroups(@Field("signature") String signature,
                                   @Field("time_stamp") String time_stamp,
                                   @Field("firebase_url") String firebaseURL,
                                   @Field("member_id") String memberID,
                                   @Field("thread_id") String threadID,
                                   @Field("version") int version);

    /**
     * receivers and thread are form fields holding a JSONArray and a JSONObject; when no converter
     * is registered for them, Retrofit sends their toString(), which is JSON text.
     */
    @FormUrlEncoded
    @POST("api/v2/quick_chat/send_push_notification")
    Call<Void> sendChatPushNotification(@Field("text") String text,
                                        @Field("platform") String strPlatform,
                                        @Field("ltdid") String loggedInUser,
                                        @Field("title") String strTitle,
                                        @Field("sender_name") String strSenderName,
                                        @Field("push_type") String strPushType,
                                        @Field("chat_message_id") String messageID,
                                        @Field("receivers") JSONArray receivers,
                                        @Field("thread") JSONObject thread,
                                        @Query("signature") String strSignature,
                                        @Query("time_stamp") String strTimeStamp,
                                        @Query("_") String spaceString);

    /**
     * Cloud form of sendChatPushNotification: the same fields and query parameters, except that
     * member_id replaces ltdid and the path lacks the api/v2 prefix.
     */
    @FormUrlEncoded
    @POST("quick_chat/send_push_notification")
    Call<Void> sendChatPushNotificationForCloud(@Field("text") String text,
                                        @Field("platform") String strPlatform,
                                        @Field("member_id") String memberId,
                                        @Field("title") String strTitle,
                                        @Field("sender_name") String strSenderName,
                                        @Field("push_type") String strPushType,
                                        @Field("chat_message_id") String messageID,
                                        @Field("receivers") JSONArray receivers,
                                        @Field("thread") JSONObject thread,
                                        @Query("signature") String strSignature,
                                        @Query("time_stamp") String strTimeStamp,
                                        @Query("_") String spaceString);
}
