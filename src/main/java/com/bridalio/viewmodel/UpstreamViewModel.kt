/*
 * Connects a live-streaming screen to the UpstreamRepository. Stream, live-user, conference,
 * channel and comment records are written through the repository, keyed by the member id and
 * username read from app preferences when the ViewModel is built. Viewers, comments, reactions and
 * cloud-function progress reach the UI as LiveData. Each observe call registers a listener that
 * sets its LiveData on success and sets it to null on failure, and the matching stop call removes
 * that listener by the same stream id. Followers are requested once during construction, and the
 * nested Factory builds instances for ViewModelProvider.
 */
package com.bridalio.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.bridalio.database.LSDatabaseHelper
import com.bridalio.enums.firebase.FirebaseChannelStatus
import com.bridalio.listener.FirebaseResponseListener
import com.bridalio.misc.LSAppPreference
import com.bridalio.model.comments.CommentDTO
import com.bridalio.model.followers.FollowerDTO
import com.bridalio.model.notifications.PushData
import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.model.upstream.StreamDTO
import com.bridalio.model.upstream.UserGroup
import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.repository.UpstreamRepository
import com.bridalio.utilities.addGroupData
import com.bridalio.utilities.LSDateUtility
import com.bridalio.utilities.LSFirebaseFunctionUtility
import com.bridalio.utilities.LSGeneralUtility

class UpstreamViewModel(application: Application): AndroidViewModel(application)
{
    /**
     * Shared repository instance obtained with the application. Most methods dereference it with
     * !!, while a few use ?. and do nothing if it is null.
     */
    private var repository = UpstreamRepository.getInstance(application)
    /**
     * Exposes the repository's stream LiveData as is. It is null only when the repository itself
     * is null.
     */
    val streamLiveData: LiveData<StreamDTO>? = repository?.stream
    /**
     * Holds the latest result of observeLiveViewersOnList, while allViewersLiveData holds the
     * result of observeViewersList. Both become null on a listener failure, so observers must
     * handle null.
     */
    val currentViewersLiveData = MutableLiveData<ArrayList<ViewersDTO>>()
    val allViewersLiveData = MutableLiveData<ArrayList<ViewersDTO>>()
    val commentsLiveData = MutableLiveData<ArrayList<CommentDTO>>()
    val reactionsLiveData = MutableLiveData<ArrayList<ReactionDTO>>()
    /**
     * Holds the Long progress value delivered by observeProgressOfCloudFunction, or null after a
     * failure.
     */
    val progressLiveData = MutableLiveData<Long>()
    var followersLiveData: LiveData<ArrayList<FollowerDTO>>? = null

    /**
     * Read once at construction from preferences. Nearly every write below applies !! to it, so a
     * missing "member_id" throws NullPointerException at the call, or already in init.
     */
    private var memberId: String? = LSAppPreference.getString(application, "member_id")
    private val username: String? = LSAppPreference.getString(application, "username")
    /**
     * Passed as the retry limit of 3 to sendPushNotificationToCustomGroup.
     */
    private var maxRetryCount: Int = 3

    /**
     * Runs after the property initializers above in declaration order, so memberId is already
     * loaded when the followers LiveData is requested.
     */
    init {
        followersLiveData = repository?.getFollowers(memberId!!)
    }

    /**
     * Builds the stream record shared by the add and update paths. The title starts empty, all
     * three counters start at zero and created_at is the server time. Group fields are then
     * appended by addGroupData.
     */
    private fun buildLiveStreamInformationMap(
        conferenceID: String, conferenceAlias: String, recentStreamID: String,
        streamStatus: Int, totalDuration: Long, group: UserGroup?
    ): HashMap<String, Any>
    {
        val infoMap = HashMap<String, Any>()
        infoMap["conference_id"] = conferenceID
        infoMap["conference_alias"] = conferenceAlias
        infoMap["recent_stream_node_id"] = recentStreamID
        infoMap["stream_status"] = streamStatus
        infoMap["total_duration"] = totalDuration
        infoMap["stream_title"] = ""
        infoMap["viewers_count"] = 0
        infoMap["reactions_count"] = 0
        infoMap["comments_count"] = 0
        infoMap["created_at"] = LSDateUtility.getServerTime()
        infoMap.addGroupData(group)
        return infoMap
    }

    fun updateLiveStreamInformationOnFirebase(conferenceID: String, conferenceAlias: String,
                                              recentStreamID: String, streamID: String, userGroup: UserGroup?)
    {
        // Status and duration are both passed as 0. Each update therefore resets the stream's
        // status, duration, counters and title along with the conference fields.
        val streamMap = buildLiveStreamInformationMap(conferenceID, conferenceAlias, recentStreamID, 0, 0, userGroup)
        repository!!.updateStreamLiveInformationOnFirebase(streamMap, memberId!!, streamID)
    }

    fun addLiveStreamInformationOnFirebase(
        conferenceID: String, conferenceAlias: String, recentStreamID: String,
        streamStatus: Int, totalDuration: Long, group: UserGroup? = null): String?
    {
        val streamMap = buildLiveStreamInformationMap(
            conferenceID, conferenceAlias, recentStreamID, streamStatus, totalDuration, group)
        // Returns the repository's String? result unchanged to the caller.
        return repository!!.addStreamLiveInformationOnFirebase(streamMap, memberId!!)
    }

    /**
     * This method and the three counter setters below all write a single named field of the stream
     * node through updateLiveStreamNodeOnFirebase.
     */
    fun updateStreamTotalDurationOnFirebase(streamID: String, duration: Long) {
        repository!!.updateLiveStreamNodeOnFirebase(memberId!!, streamID, "total_duration", duration)
    }

    fun updateStreamViewersCountOnFirebase(streamID: String, count: Int) {
        repository!!.updateLiveStreamNodeOnFirebase(memberId!!, streamID, "viewers_count", count)
    }

    fun updateStreamReactionsCountOnFirebase(streamID: String, count: Int) {
        repository!!.updateLiveStreamNodeOnFirebase(memberId!!, streamID, "reactions_count", count)
    }

    fun updateStreamCommentsCountOnFirebase(streamID: String, count: Int) {
        repository!!.updateLiveStreamNodeOnFirebase(memberId!!, streamID, "comments_count", count)
    }

    /**
     * Maps the toggle to a status code. When checked, the title is written first and the status is
     * 1. When unchecked, the status is 2 and the stored title is left untouched. Example:
     * isChecked=false, so "stream_status" becomes 2 on both the stream node and the recent-streams
     * entry. Status 0 is only set at creation.
     */
    fun updateStreamStatusOnFirebase(streamID: String, isChecked: Boolean, title: String, recentStreamID: String)
    {
        val streamStatus: Int = if (isChecked) {
            repository?.updateLiveStreamNodeOnFirebase(memberId!!, streamID, "stream_title", title)
            1
        } else
            2
        repository?.updateLiveStreamNodeOnFirebase(memberId!!, streamID, "stream_status", streamStatus)
        repository?.updateRecentStreamsNode(memberId!!, recentStreamID, streamStatus)
    }

    /**
     * Marks the channel as stopped by the user with the USER_STOP code and message. It then clears
     * member_id to an empty string and stamps last_used, using four separate writes.
     */
    fun updateChannelInformationAfterStreamEnd(channelID: String) {
        repository!!.updateChannelInformationAfterStreamEnd(channelID,
            "channel_status",
            FirebaseChannelStatus.USER_STOP.statusCode)
        repository!!.updateChannelInformationAfterStreamEnd(channelID,
            "channel_status_message",
            FirebaseChannelStatus.USER_STOP.statusMsg)
        repository!!.updateChannelInformationAfterStreamEnd(
            channelID, "member_id", "")
        repository!!.updateChannelTimestampAfterStreamEnd(channelID, "last_used")
    }

    /**
     * Builds the live-user record with is_live set to 1 and a nested recent_streams entry whose
     * stream_status starts at 0. A null group gives an empty group_name, and username!! throws if
     * no username was stored.
     */
    fun addLiveUserOnFirebase(
        conferenceID: String, conferenceAlias: String, streamID: String, group: UserGroup? = null): String?
    {
        val infoMap = HashMap<String, Any>()
        infoMap["conference_id"] = conferenceID
        infoMap["conference_alias"] = conferenceAlias
        infoMap["stream_id"] = streamID
        infoMap["username"] = username!!
        infoMap["is_live"] = 1
        infoMap["updated_at"] = LSDateUtility.getServerTime()
        infoMap.addGroupData(group)

        val recentStreamMap = HashMap<String, Any>()
        recentStreamMap["stream_id"] = streamID
        recentStreamMap["stream_status"] = 0
        recentStreamMap["updated_at"] = LSDateUtility.getServerTime()
        val groupName: String = group?.groupName ?: ""
        recentStreamMap["group_name"] = groupName
        infoMap["recent_streams"] = recentStreamMap

        return repository!!.addLiveUserOnFirebase(infoMap, memberId!!)
    }

    /**
     * Writes the conference id, alias, pin code and the is_new flag with the server time under the
     * current member.
     */
    fun addConferenceDataOnFirebase(
        conferenceID: String, conferenceAlias: String, conferencePinCode: String, isNew: Boolean)
    {
        val infoMap = HashMap<String, Any>()
        infoMap["conference_id"] = conferenceID
        infoMap["conference_alias"] = conferenceAlias
        infoMap["conference_pincode"] = conferencePinCode
        infoMap["is_new"] = isNew
        infoMap["updated_at"] = LSDateUtility.getServerTime()
        repository!!.addConferenceDataOnFirebase(infoMap, memberId!!)
    }

    fun updateEndedAtTimeOnLiveUserNodeAfterStreamFinish() {
        repository!!.updateLiveUserTimeStampOnFirebaseAfterStreamFinish(memberId!!, "ended_at")
    }

    fun updateEndedAtTimeOnRecentStreamsNodeAfterStreamFinish(recentStreamID: String) {
        repository!!.updateEndedAtTimeOnRecentStreamsNodeAfterStreamFinish(memberId!!, recentStreamID)
    }

    /**
     * Resets the is_live flag that addLiveUserOnFirebase set to 1.
     */
    fun updateLiveUserStatusOnFirebaseAfterStreamEnd() {
        repository!!.updateLiveUserInformationOnFirebaseAfterStreamEnd(memberId!!, "is_live", 0)
    }

    fun updateLiveUserUpdatedTimeStampOnFirebaseAfterThresholdTime() {
        repository!!.updateLiveUserUpdatedTimeStampOnFirebaseAfterThresholdTime(memberId!!, "updated_at")
    }

    /**
     * The cast checks only that the payload is an ArrayList. Element types are not checked until
     * the list items are read as ViewersDTO.
     */
    fun observeLiveViewersOnList(streamID: String)
    {
        repository!!.addLiveViewersObserverOnFirebase(streamID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                currentViewersLiveData.value = data as ArrayList<ViewersDTO>
            }

            override fun onFailure(data: Any) {
                currentViewersLiveData.value = null
            }
        })
    }

    fun stopObservingLiveViewersList(streamID: String) {
        repository!!.removeLiveViewersObserverOnFirebase(streamID)
    }

    fun removeStreamFromLiveViewersList(streamID: String) {
        repository!!.removeStreamFromLiveViewersListOnFirebase(streamID)
    }

    /**
     * Same pattern as observeLiveViewersOnList, but it feeds allViewersLiveData from the full
     * viewers listener.
     */
    fun observeViewersList(streamID: String)
    {
        repository!!.addViewersObserverOnFirebase(streamID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                allViewersLiveData.value = data as ArrayList<ViewersDTO>
            }

            override fun onFailure(data: Any) {
                allViewersLiveData.value = null
            }
        })
    }

    fun stopObservingViewersList(streamID: String) {
        repository!!.removeViewersObserverOnFirebase(streamID)
    }

    /**
     * A payload that is not a Long makes the cast throw ClassCastException inside the listener.
     */
    fun observeProgressOfCloudFunction(streamID: String)
    {
        repository!!.addProgressObserverForCloudFunctionOnFirebase(streamID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                progressLiveData.value = data as Long
            }

            override fun onFailure(data: Any) {
                progressLiveData.value = null
            }
        })
    }

    fun stopObservingProgressOfCloudFunction(streamID: String) {
        repository!!.removeProgressObserverForCloudFunctionOnFirebase(streamID)
    }

    /**
     * Passes memberId and username as nullable values, unlike the custom-group variant below.
     */
    fun sendPushNotificationToFollowers(
        conferenceID: String?, conferenceAlias: String?, streamID: String?)
    {
        repository!!.sendPushNotificationToFollowers(
            memberId, username, conferenceID, conferenceAlias, streamID)
    }

    fun sendPushNotificationToCustomGroup(conferenceID: String?, conferenceAlias: String?,
                                          streamID: String?, groupID: Int, groupName: String)
    {
        // Every field uses !!, so a null conference id, alias, stream id, member id or username
        // throws before any push is sent.
        val pushData = PushData(groupID, groupName, memberId!!, username!!, conferenceID!!, conferenceAlias!!, streamID!!)
        repository!!.sendPushNotificationToCustomGroup(pushData, maxRetryCount)
    }

    /**
     * The map allows null values, so a missing member id or username is stored as null rather than
     * throwing. The call is skipped entirely if the repository is null.
     */
    fun addCommentOnTheStream(streamID: String?, commentText: String)
    {
        val commentHashMap = HashMap<String, Any?>()
        commentHashMap["text"] = commentText
        commentHashMap["user_id"] = memberId
        commentHashMap["username"] = username
        repository?.addCommentOnTheStreamOnFirebase(streamID, commentHashMap)
    }

    /**
     * Replaces commentsLiveData with each delivered list. A failure sets it to null.
     */
    fun observeCommentsList(streamID: String)
    {
        repository!!.addCommentsObserverOnFirebase(streamID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                commentsLiveData.value = data as ArrayList<CommentDTO>
            }

            override fun onFailure(data: Any) {
                commentsLiveData.value = null
            }
        })
    }

    fun stopObservingCommentsList(streamID: String) {
        repository!!.removeCommentsObserverOnFirebase(streamID)
    }

    /**
     * Uses ?., so nothing happens when the repository is null.
     */
    fun deleteCommentFromStreamList(streamID: String, commentID: String) {
        repository?.deleteCommentFromFirebase(streamID, commentID)
    }

    /**
     * Feeds reactionsLiveData with the same success and failure handling as the other observers.
     */
    fun observeReactionsList(streamID: String)
    {
        repository!!.addReactionsObserverOnFirebase(streamID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                reactionsLiveData.value = data as ArrayList<ReactionDTO>
            }

            override fun onFailure(data: Any) {
                reactionsLiveData.value = null
            }
        })
    }

    /**
     * Passes the caller's listener straight through, so results go to the caller and not to any
     * LiveData here.
     */
    fun getStreamDataFromFirebase(streamID: String, listener: FirebaseResponseListener) {
        repository!!.getStreamDataFromFirebase(streamID, memberId!!, listener)
    }

    fun stopObservingReactionsList(streamID: String) {
        repository!!.removeReactionsObserverOnFirebase(streamID)
    }

    /**
     * Expression body that returns the repository's result, or null when the repository is null.
     */
    fun saveStreamStatusLocally(streamID: String, filePath: String, fileName: String) =
        repository?.saveStreamStatusInDatabase(memberId!!, streamID, filePath, fileName)

    fun updateStreamTitle(streamID: String, title: String) =
        repository?.updateStreamTitleInDatabase(streamID, title)

    /**
     * Deletes the stream's thumbnail-upload rows through LSDatabaseHelper directly, bypassing the
     * repository.
     */
    fun clearStreamCacheWhenNotSaved(streamID: String) {
        LSDatabaseHelper.deleteUploadedThumbnailsStatusFromDB(streamID)
    }

    /**
     * memberId is passed without !!, so a null id reaches the repository.
     */
    fun triggerCloudFunctionForLiveFollowing(action: String, followers: String, streamType: String, groupID: String) =
        repository?.triggerCloudFunction(memberId, action, followers, streamType, groupID)

    /**
     * The true argument requests a forced fetch of followers for the current member.
     */
    fun performForcedRefresh() =
        repository?.fetchFollowersFromServer(true, memberId!!)

    fun uploadThumbnailToS3(context: Context) =
        repository?.uploadThumbnailToS3(context)

    fun callAddActionFunctionForCustomGroup(
        context: Context, streamID: String, customGroupID: String,
        successListener: OnSuccessListener<Any>, failureListener: OnFailureListener)
    {
        // The id used here comes from LSGeneralUtility with the given context, not from the member
        // id stored in this ViewModel.
        val iboID = LSGeneralUtility.getUserIboId(context)
        LSFirebaseFunctionUtility.callAddActionFunctionForCustomGroup(
            context, iboID, streamID, customGroupID, successListener, failureListener)
    }

    /**
     * Ignores modelClass and always constructs an UpstreamViewModel with the stored application.
     * The unchecked cast to T is suppressed.
     */
    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory(){
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return UpstreamViewModel(application) as T
        }
    }
}
