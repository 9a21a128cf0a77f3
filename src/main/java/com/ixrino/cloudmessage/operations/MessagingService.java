/*
 * Declares the HTTP endpoints that Retrofit turns into callable methods. Paths without a leading
 * slash resolve under the base URL given to RetrofitClient, while paths starting with "/" keep
 * only its host. Form-encoded POSTs send each @Field as a key/value pair; bracketed names such as
 * user[username] are sent as literal keys. Each method returns a Call that can be executed
 * synchronously, as AuthTokenAuthenticator does, or enqueued with a RetrofitCallback.
 */
package com.ixrino.cloudmessage.operations;

import com.ixrino.cloudmessage.dto.ApplicationSettingsData;
import com.ixrino.cloudmessage.dto.MarketList;
import com.ixrino.cloudmessage.dto.SignatureResponse;
import com.ixrino.cloudmessage.dto.Signup;
import com.ixrino.cloudmessage.dto.TokenResponse;
import com.ixrino.cloudmessage.dto.UserStatusResponse;
import com.ixrino.cloudmessage.model.CloudConfig;
import com.bridalio.model.followings.FollowingsListResponseHolder;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface MessagingService {

    @GET("list-v2.json")
    Call<MarketList> fetchMarkets();

    @GET("featureSet.json")
    Call<CloudConfig> fetchCloudConfig();

    @FormUrlEncoded
    @POST("auto_login")
    Call<TokenResponse> autoLogin(@Field("user[username]") String ltdId, @Field("user[password]") String password, @Field("select_member_id") String memberId);

    /**
     * The leading slash drops any path segment of the base URL, so this always hits
     * /api/v1/application_settings on the host.
     */
    @GET("/api/v1/application_settings")
    Call<ApplicationSettingsData> getApplicationSettings(@Query("ltdid") String ltdId, @Query("time_stamp") String timeStamp, @Query("signature") String signature);

    @GET("user_signature")
    Call<SignatureResponse> getUserSignature(@Query("ltdid") String ltdId, @Query("member_id") String memberId);

    @FormUrlEncoded
    @POST("update_user_signature")
    Call<Void> updateUserSignature(@Field("ltdid") String ltdId, @Field("member_id") String memberId, @Field("user[signature]") String signatureUrl);

    /**
     * A non-String field is converted with its string form, so the JSONObject goes out as one JSON
     * text under the key "user".
     */
    @FormUrlEncoded
    @POST("access_token")
    Call<TokenResponse> rebuildToken(@Field("user") JSONObject refreshToken);

    @FormUrlEncoded
    @POST("signup")
    Call<Signup> signUp(@Field("ltdid") String ltdId, @Field("member_id") String memberId, @Field("first_name") String firstName, @Field("last_name") String lastName);

    @FormUrlEncoded
    @POST("feedbacks")
    Call<Void> sendFeedbackViaMessaging(@Field("ltdid") String ltdId, @Field("member_id") String memberId, @Field("feedback[content]") String feedbackContent, @Field("feedback[application_version]") String applicationVersion, @Field("feedback[application_name]") String applicationName, @Field("feedback[os]") String os, @Field("feedback[hardware]") String hardWare, @Field("feedback[internet_connection]") String internetConnection);

    @FormUrlEncoded
    @POST("oauth/apps/upload-feedback")
    Call<Void> sendFeedbackViaCMLM(@Field("access_token") String accessToken, @Field("content") String feedbackContent, @Field("application_version") String applicationVersion, @Field("app_name") String applicationName, @Field("os") String os, @Field("hardware") String hardWare, @Field("internet_connection") String internetConnection);

    /**
     * The full endpoint is supplied per call, and it overrides the base URL when absolute.
     */
    @GET
    Call<UserStatusResponse> canUserGoLive(@Url String endPoint);


    /**
     * Entries in queryParams are added after offset_value and limit_value; the leading slash again
     * resolves from the host root.
     */
    @GET("/users/{member_id}/followings")
    Call<FollowingsListResponseHolder>getFollowingListFromNetwork(
            @Path("member_id") String memberId,
            @Query("offset_value") int offsetValue,
            @Query("limit_value") int limitValue, @QueryMap Map<String, String> queryParams);

}
