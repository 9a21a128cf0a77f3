/*
 * Wraps calls to two cloud functions through LSFirebaseUtility.callCloudFunction. Each public
 * method fixes an action string and forwards either to manageSubscriptions, which handles a
 * member's subscription changes, or to updateCustomGroupMembers, which handles stream custom-group
 * membership. Both build a parameter map with SNSCloudFunctionParamBuilder and stamp the current
 * device time in milliseconds as a string. The caller's listeners are passed straight through, so
 * success or failure is reported only to them.
 */
package com.bridalio.utilities

import android.content.Context
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

object LSFirebaseFunctionUtility {

    /**
     * Manage SNS Subscription of the current user on login or app update.
     */
    fun callLoginOrAppUpdateActionFunction(context: Context, memberID: String, successListener: OnSuccessListener<Any>,
                                           failureListener: OnFailureListener) =
            manageSubscriptions(context, "loginAndAppUpdate", memberID, successListener, failureListener)

    /**
     * Manage SNS Subscription of the current user on logout.
     */
    fun callLogoutActionFunction(context: Context, memberID: String, successListener: OnSuccessListener<Any>,
                                 failureListener: OnFailureListener) =
            manageSubscriptions(context, "logout", memberID, successListener, failureListener)

    /**
     * Sends the synchronize action to the subscription cloud function.
     */
    fun callSynchronizeActionFunction(context: Context, memberID: String, successListener: OnSuccessListener<Any>,
                                      failureListener: OnFailureListener) =
            manageSubscriptions(context, "synchronize", memberID, successListener, failureListener)

    /**
     * Follow a User or Un-Mute a muted user
     */
    fun callFollowOrUnMuteActionFunction(context: Context, memberID: String, followedId: String,
                                         successListener: OnSuccessListener<Any>, failureListener: OnFailureListener) =
            manageSubscriptions(context, "followOrUnMute", memberID, successListener, failureListener, followedId)

    /**
     * Un-Follow or Mute a User
     */
    fun callUnFollowOrMuteActionFunction(context: Context, memberID: String, followedId: String,
                                         successListener: OnSuccessListener<Any>, failureListener: OnFailureListener) =
            manageSubscriptions(context, "unFollowOrMute", memberID, successListener, failureListener, followedId)


    /**
     * Only the "add" action is exposed for custom groups; the stream and group IDs go into the
     * parameters, and no device endpoint ARN is sent, unlike the subscription calls.
     */
    fun callAddActionFunctionForCustomGroup(context: Context, memberID: String, streamID: String, customGroupID: String,
                                            successListener: OnSuccessListener<Any>, failureListener: OnFailureListener) =
            updateCustomGroupMembers(context, "add", memberID, streamID, customGroupID, successListener, failureListener)

    /**
     * Shared by all five subscription actions. followedId stays null for login/app update, logout
     * and synchronize, which selects the parameter set without a followed ID; follow and unfollow
     * pass it.
     */
    private fun manageSubscriptions(context: Context, action: String, memberId: String, successListener: OnSuccessListener<Any>,
                                    failureListener: OnFailureListener, followedId: String? = null) {
        // The same function name serves every subscription action, so the server tells them apart
        // only by the action string in the parameters.
        val functionName = "manageSubscriptions"
        val params = buildSubscriptionParams(context, action, memberId, followedId)
        LSFirebaseUtility.callCloudFunction(context, functionName, params, successListener, failureListener)
    }

    private fun updateCustomGroupMembers(context: Context, action: String, memberId: String, streamId: String,
                                         customGroupId: String, successListener: OnSuccessListener<Any>,
                                         failureListener: OnFailureListener) {
        val functionName = "updateLiveStreamCustomGroupMembers"
        val params = buildCustomGroupParams(action, memberId, streamId, customGroupId)
        LSFirebaseUtility.callCloudFunction(context, functionName, params, successListener, failureListener)
    }

    /**
     * The timestamp comes from the device clock, not LSDateUtility.getServerTime; 1234 ms is sent
     * as "1234".
     */
    private fun buildCustomGroupParams(action: String, memberId: String, streamId: String, customGroupId: String): MutableMap<String, Any> = SNSCloudFunctionParamBuilder.Builder()
            .memberId(memberId)
            .customGroupId(customGroupId)
            .streamId(streamId)
            .timeStamp(System.currentTimeMillis().toString())
            .action(action).build()


    /**
     * Both branches set the member ID, the endpoint ARN from preferences (an empty string if none
     * was stored), the timestamp and the action. Only the non-null branch calls followedId, so the
     * builder never receives a null followed ID.
     */
    private fun buildSubscriptionParams(context: Context, action: String, memberId: String, followedId: String?): MutableMap<String, Any> =
            if (followedId == null) {
                SNSCloudFunctionParamBuilder.Builder()
                        .memberId(memberId)
                        .deviceEndPointArn(LSGeneralUtility.getEndPointArn(context))
                        .timeStamp(System.currentTimeMillis().toString())
                        .action(action).build()
            } else {
                SNSCloudFunctionParamBuilder.Builder()
                        .memberId(memberId)
                        .deviceEndPointArn(LSGeneralUtility.getEndPointArn(context))
                        .timeStamp(System.currentTimeMillis().toString())
                        .followedId(followedId)
                        .action(action).build()
            }
}
