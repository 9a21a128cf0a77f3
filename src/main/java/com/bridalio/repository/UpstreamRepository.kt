package com.bridalio.repository

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridalio.database.LSDatabaseHelper
import com.bridalio.listener.FirebaseResponseListener
import com.bridalio.listener.NetworkResponseListener
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.comments.CommentDTO
import com.bridalio.model.followers.FollowerDTO
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.model.notifications.PushData
import com.bridalio.model.notifications.PushToCustomGroupResponseHolder
import com.bridalio.model.push.PushResponseHolder
import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.model.upstream.SetUPLiveResponseHolder
import com.bridalio.model.upstream.StreamDTO
import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.network.NetworkError
import com.bridalio.network.RestCallback
import com.bridalio.utilities.LSFirebaseUtility
import com.bridalio.utilities.LSServiceUtility
import com.bridalio.utilities.UtilityEncodingDecoding

import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot

/**
 * Repository for the broadcaster's side of a stream: the Firebase nodes of the stream and of the
 * live user, the viewer, comment and reaction observers, the pushes and cloud function calls sent
 * when a stream starts or ends, and the local thumbnail upload queue.
 *
 * Uses singleton pattern to create only one instance. Request codes 7 (push to followers), 10
 * (cloud function) and 13 (push to a custom group) share onSuccess and onFailure.
 */
class UpstreamRepository private constructor(private val context: Context) : NetworkResponseListener {

    companion object {
        private var instance: UpstreamRepository? = null

        /**
         * Only the first call builds the instance and sets up the Firebase client; the context
         * passed on later calls is ignored.
         */
        @Synchronized
        fun getInstance(context: Context): UpstreamRepository? {
            if (instance == null) {
                instance = UpstreamRepository(context)
                LSFirebaseUtility.initFirebaseClientWithAuth(context)
            }
            return instance
        }

        private const val PUSH_TO_FOLLOWERS_REQUEST = 7
        private const val CLOUD_FUNCTION_REQUEST = 10
        private const val PUSH_TO_CUSTOM_GROUP_REQUEST = 13
        private const val PUSH_RETRY_DELAY_MILLIS = 5000L
    }

    /**
     * Channel data of the earlier streaming service (Channels node). The conferencing flow sets
     * up no channel, so nothing posts to it.
     */
    val stream: LiveData<StreamDTO> = MutableLiveData()

    private var customGroupPushData: PushData? = null
    private var customGroupPushRetriesLeft = 0

    /**
     * The member's followers, shared with the followers tab: the stored list first, then the
     * server's when the cached one has expired. A failed server reply posts null.
     */
    @Suppress("UNCHECKED_CAST")
    fun getFollowers(memberID: String): LiveData<ArrayList<FollowerDTO>>? =
        FollowersRepository.getInstance(context)?.getFollowers(memberID) as LiveData<ArrayList<FollowerDTO>>?

    fun fetchFollowersFromServer(isForceRefresh: Boolean, memberID: String) {
        FollowersRepository.getInstance(context)?.fetchFollowersFromServer(isForceRefresh, memberID)
    }

    /**
     * Adds a stream under LiveStreams/[memberID] and returns its generated id.
     */
    fun addStreamLiveInformationOnFirebase(data: HashMap<String, Any>, memberID: String): String? =
        LSFirebaseUtility.addStreamInformationOnFirebase(data, memberID)

    /**
     * Replaces the whole stream node with [data].
     */
    fun updateStreamLiveInformationOnFirebase(data: HashMap<String, Any>, memberID: String, streamID: String) {
        LSFirebaseUtility.updateStreamInformationOnFirebase(data, memberID, streamID)
    }

    fun updateLiveStreamNodeOnFirebase(memberID: String, streamID: String, node: String, data: Any) {
        LSFirebaseUtility.updateDataOnLiveStreamsNode(memberID, streamID, node, data)
    }

    fun updateRecentStreamsNode(memberID: String, recentStreamID: String, status: Int) {
        LSFirebaseUtility.updateRecentStreamsStatus(memberID, recentStreamID, status)
    }

    fun updateChannelInformationAfterStreamEnd(channelID: String, node: String, data: Any) {
        LSFirebaseUtility.updateDataOnChannelsNode(channelID, node, data)
    }

    fun updateChannelTimestampAfterStreamEnd(channelID: String, node: String) {
        LSFirebaseUtility.updateTimeStampOnChannelsNode(channelID, node)
    }

    /**
     * Writes the live user's fields and adds its recent stream. Returns the recent stream's id,
     * empty when [data] has no recent_streams entry.
     */
    fun addLiveUserOnFirebase(data: HashMap<String, Any>, memberID: String): String? =
        LSFirebaseUtility.addLiveUserOnFirebase(data, memberID)

    fun addConferenceDataOnFirebase(data: HashMap<String, Any>, memberID: String) {
        LSFirebaseUtility.addConferenceDataOnFirebase(data, memberID)
    }

    fun updateLiveUserTimeStampOnFirebaseAfterStreamFinish(memberID: String, node: String) {
        LSFirebaseUtility.updateTimeStampLiveUsersNode(memberID, node)
    }

    fun updateEndedAtTimeOnRecentStreamsNodeAfterStreamFinish(memberID: String, recentStreamID: String) {
        LSFirebaseUtility.updateEndedAtTimeOnRecentStreamNode(memberID, recentStreamID)
    }

    fun updateLiveUserInformationOnFirebaseAfterStreamEnd(memberID: String, node: String, data: Any) {
        LSFirebaseUtility.updateDataOnLiveUsersNode(memberID, node, data)
    }

    fun updateLiveUserUpdatedTimeStampOnFirebaseAfterThresholdTime(memberID: String, node: String) {
        LSFirebaseUtility.updateThresholdTimeStampOnLiveUsersNode(memberID, node)
    }

    fun addLiveViewersObserverOnFirebase(streamID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.subscribeToLiveViewersNode(streamID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(ViewersDTO.getViewersListFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    fun removeLiveViewersObserverOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromLiveViewersNode(streamID)
    }

    /**
     * Clears the stream's live viewers once the broadcast is over.
     */
    fun removeStreamFromLiveViewersListOnFirebase(streamID: String) {
        LSFirebaseUtility.removeStreamFromLiveViewersNode(streamID)
    }

    fun addViewersObserverOnFirebase(streamID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.subscribeToViewersNode(streamID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(ViewersDTO.getViewersListFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    fun removeViewersObserverOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromViewersNode(streamID)
    }

    /**
     * Reports the progress the custom group cloud function writes for the stream. A node that
     * holds no number yet is not reported.
     */
    fun addProgressObserverForCloudFunctionOnFirebase(streamID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.subscribeToCloudFunctionProgressNode(streamID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                val progress = snapshot.value
                if (progress is Number) {
                    listener.onSuccess(progress.toLong())
                }
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    fun removeProgressObserverForCloudFunctionOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromCloudFunctionProgressNode(streamID)
    }

    fun addCommentOnTheStreamOnFirebase(streamID: String?, commentData: HashMap<String, Any?>) {
        LSFirebaseUtility.addDataOnCommentsNode(streamID, commentData)
    }

    fun addCommentsObserverOnFirebase(streamID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.subscribeToCommentsNode(streamID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(CommentDTO.getCommentsListFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    fun removeCommentsObserverOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromCommentsNode(streamID)
    }

    fun deleteCommentFromFirebase(streamID: String, commentID: String) {
        LSFirebaseUtility.removeCommentFromCommentsNode(streamID, commentID)
    }

    fun addReactionsObserverOnFirebase(streamID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.subscribeToReactionsNode(streamID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(ReactionDTO.getReactionsListFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    fun removeReactionsObserverOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromReactionsNode(streamID)
    }

    /**
     * One read of LiveStreams/[memberID]/[streamID], handed on as a LiveStreamDTO.
     */
    fun getStreamDataFromFirebase(streamID: String, memberID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.readStreamDataFromFirebase(streamID, memberID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(LiveStreamDTO.getLiveStreamsDataFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    /**
     * Asks the messaging server to notify the member's followers that the conference is live. The
     * form carries the member id as ltdid and a signature of member id plus the time in ms.
     */
    fun sendPushNotificationToFollowers(
        memberID: String?, username: String?, conferenceID: String?,
        conferenceAlias: String?, streamID: String?
    ) {
        val timeStamp = System.currentTimeMillis().toString()
        val body = HashMap<String, String>()
        body["platform"] = "android"
        body["time_stamp"] = timeStamp
        body["signature"] = UtilityEncodingDecoding.convertStringToMd5HashString(memberID + timeStamp)
        LiveStreamConfigurations.getInstance(context).getMessagingServerClient()?.apiService
            ?.sendPushNotificationsToFollowers(
                memberID!!, conferenceID!!, conferenceAlias!!, streamID!!, username!!, memberID, body
            )
            ?.enqueue(RestCallback<PushResponseHolder>(this, PUSH_TO_FOLLOWERS_REQUEST))
    }

    /**
     * Asks the push service to notify the group's members. A failed request is sent again 5 s
     * later, at most [maxRetryCount] more times.
     */
    fun sendPushNotificationToCustomGroup(pushData: PushData, maxRetryCount: Int) {
        customGroupPushData = pushData
        customGroupPushRetriesLeft = maxRetryCount
        enqueueCustomGroupPush(pushData)
    }

    @Suppress("UNCHECKED_CAST")
    private fun enqueueCustomGroupPush(pushData: PushData) {
        val configurations = LiveStreamConfigurations.getInstance(context)
        configurations.getNewCmlmServerClient()?.apiService
            ?.sendPushToCustomGroupForLiveStream(
                configurations.getHeaderMapForPushData() as Map<String, String>, pushData
            )
            ?.enqueue(RestCallback<PushToCustomGroupResponseHolder>(this, PUSH_TO_CUSTOM_GROUP_REQUEST))
    }

    /**
     * Calls the updateLiveFollowingOrCustom cloud function, which adds the stream to (or, with
     * action "delete", removes it from) the followers' or the group's live list.
     */
    fun triggerCloudFunction(memberID: String?, action: String, followers: String, streamType: String, groupID: String) {
        val configurations = LiveStreamConfigurations.getInstance(context)
        configurations.getMessagingServerClient()?.apiService
            ?.triggerCloudFunctionUpdateLiveFollowing(
                configurations.getfbCloudFunctionUrl() + "/updateLiveFollowingOrCustom",
                configurations.getQueryUpdateLiveFollowingCloudFunction(memberID!!, action, followers, streamType, groupID)
            )
            ?.enqueue(RestCallback<SetUPLiveResponseHolder>(this, CLOUD_FUNCTION_REQUEST))
    }

    /**
     * Queues the stream's thumbnail for upload.
     */
    fun saveStreamStatusInDatabase(memberID: String, streamID: String, filePath: String, fileName: String) {
        LSDatabaseHelper.insertUploadedThumbnailsStatusInDatabase(streamID, memberID, filePath, fileName)
    }

    fun updateStreamTitleInDatabase(streamID: String, title: String) {
        LSDatabaseHelper.updateStreamStatusTitle(streamID, title)
    }

    fun uploadThumbnailToS3(context: Context) {
        LSServiceUtility.startThumbnailUploadService(context)
    }

    override fun onSuccess(response: Any, requestCode: Int) {
        if (requestCode == PUSH_TO_CUSTOM_GROUP_REQUEST) {
            customGroupPushData = null
        }
    }

    /**
     * Only the custom group push is retried; the other requests are fire and forget.
     */
    override fun onFailure(error: NetworkError, requestCode: Int) {
        val pushData = customGroupPushData
        if (requestCode == PUSH_TO_CUSTOM_GROUP_REQUEST && pushData != null && customGroupPushRetriesLeft > 0) {
            customGroupPushRetriesLeft--
            Handler(Looper.getMainLooper()).postDelayed({ enqueueCustomGroupPush(pushData) }, PUSH_RETRY_DELAY_MILLIS)
        }
    }
}
