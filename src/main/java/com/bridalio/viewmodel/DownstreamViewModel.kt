/*
 * Lets a viewer's screen write its presence, comments and reactions for a stream through
 * DownstreamRepository and receive live updates back. Each observe method registers a
 * FirebaseResponseListener with the repository, which writes the delivered list or object into a
 * matching MutableLiveData, or null on failure. The paired stopObserving method asks the
 * repository to drop that observer using the same ids. The member id and username are read from
 * preferences once, at construction, and stamped into the maps it writes. Factory builds it for
 * ViewModelProvider.
 */
package com.bridalio.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bridalio.listener.FirebaseResponseListener
import com.bridalio.misc.LSAppPreference
import com.bridalio.model.comments.CommentDTO
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.repository.DownstreamRepository

import firebase.mobile.client.listener.DataListener

/**
 * Class responsible for providing data to View and passes call to Repository
 */
class DownstreamViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * May be null. Most methods dereference it with !!, while the comment, reaction, error-log and
     * all-viewers methods use ?. and do nothing when it is null.
     */
    private val repository : DownstreamRepository? = DownstreamRepository.getInstance(application)
    /**
     * Filled by observeLiveViewersOnList, while allViewersLiveData is filled by
     * observeViewersList. Like every LiveData here, it holds null after a failure.
     */
    val viewersLiveData : MutableLiveData<ArrayList<ViewersDTO>> = MutableLiveData()
    val commentsLiveData : MutableLiveData<ArrayList<CommentDTO>> = MutableLiveData()
    val reactionsLiveData : MutableLiveData<ArrayList<ReactionDTO>> = MutableLiveData()
    val allViewersLiveData : MutableLiveData<ArrayList<ViewersDTO>> = MutableLiveData()
    val liveUserLiveData : MutableLiveData<LiveUserDTO> = MutableLiveData()
    val liveStreamData : MutableLiveData<LiveStreamDTO> = MutableLiveData()
    /**
     * Read only at construction, so a later change to the stored member_id is not seen by this
     * instance. Methods using memberId!! need it to be present.
     */
    private val memberId : String? = LSAppPreference.getString(application, "member_id")
    val userName : String? = LSAppPreference.getString(application, "username")

    /**
     * @param isViewedRecorded Recorded predicate set to true when user views recorded stream
     * @param isViewedLive Live predicate set to true when user views live stream
     * @param streamID ID of the relative stream
     *
     * Function to add user into viewers list of a specific stream
     */
    fun addUserIntoViewersList(isViewedRecorded : Boolean, isViewedLive : Boolean, streamID : String) {
        // All three keys are always written. name is null when no username is stored.
        val userMap = HashMap<String, Any?>()
        userMap["is_viewed_live"] = isViewedLive
        userMap["is_viewed_recorded"] = isViewedRecorded
        userMap["name"] = userName
        repository!!.addUserIntoViewersListOnFirebase(streamID, memberId!!, userMap)
    }

    /**
     * This overload leaves is_viewed_live out of the map, so the repository receives only the
     * recorded flag and the name.
     */
    fun addUserIntoViewersList(isViewedRecorded : Boolean, streamID : String) {
        val userMap = HashMap<String, Any?>()
        userMap["is_viewed_recorded"] = isViewedRecorded
        userMap["name"] = userName
        repository!!.addUserIntoViewersListOnFirebase(streamID, memberId!!, userMap)
    }

    fun addUserIntoLiveViewersList(streamID: String) {

        // The flags are fixed to live true and recorded false, and the map goes to the
        // repository's live viewers list rather than the general one.
        val userMap = HashMap<String, Any?>()
        userMap["is_viewed_live"] = true
        userMap["is_viewed_recorded"] = false
        userMap["name"] = userName
        repository!!.addUserIntoLiveViewersListOnFirebase(streamID, memberId!!, userMap)

    }

    fun removeUserFromLiveViewersList(streamID: String) {
        // Counterpart of addUserIntoLiveViewersList, which uses the same memberId key.
        repository!!.removeUserFromLiveViewersListOnFirebase(streamID, memberId!!)
    }

    /**
     * Function to observer live views
     */
    fun observeLiveViewersOnList(streamID: String) {
        // LiveData.setValue must run on the main thread, so the repository has to invoke these
        // callbacks there. The cast in onSuccess is unchecked.
        repository!!.addLiveViewersObserverOnFirebase(streamID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                viewersLiveData.value = data as ArrayList<ViewersDTO>
            }

            override fun onFailure(data: Any) {
                // Observers of viewersLiveData therefore receive null on failure and must handle
                // it.
                viewersLiveData.value = null
            }
        })
    }

    fun stopObservingLiveViewersList(streamID: String) {
        repository!!.removeLiveViewersObserverOnFirebase(streamID)
    }

    fun observeLiveUserOnList(memberID: String) {
        repository!!.addLiveUserObserverOnFirebase(memberID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                liveUserLiveData.value = data as LiveUserDTO
            }

            override fun onFailure(data: Any) {
                liveUserLiveData.value = null
            }
        })
    }

    fun stopObservingLiveUserList(memberID: String) {
        repository!!.removeLiveUserObserverOnFirebase(memberID)
    }

    /**
     * Keyed by both stream and member id, so stopObservingLiveStreamNode must be given the same
     * pair.
     */
    fun observeLiveStreamNode(streamID : String, memberID: String) {
        repository!!.addLiveStreamObserverOnFirebase(streamID, memberID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                liveStreamData.value = data as LiveStreamDTO
            }

            override fun onFailure(data: Any) {
                liveStreamData.value = null
            }
        })
    }

    fun stopObservingLiveStreamNode(streamID: String, memberID: String) {
        repository!!.removeLiveStreamObserverOnFirebase(streamID, memberID)
    }

    /**
     * @param streamID ID of the relative stream
     * @param commentText Text of the comment
     *
     * Function to add comments on a specific stream
     */
    fun addCommentOnTheStream(streamID: String?, commentText: String) {

        val commentMap = HashMap<String, Any?>()
        commentMap["text"] = commentText
        // Written as is, with no !!, so user_id may be null if no member id is stored.
        commentMap["user_id"] = memberId
        commentMap["username"] = userName
        repository?.addCommentOnTheStreamOnFirebase(streamID, commentMap)
    }

    fun logStreamSetupErrorInfoOnFirebase(streamID: String?, didHitHls: Boolean) {
        // For example, with didHitHls true and a clock reading of 12345, the text is "12345 -
        // android - Yes".
        val didHitHlsString = if (didHitHls) "Yes" else "No"
        val text = "${System.currentTimeMillis()} - android - $didHitHlsString"
        // Both memberId and streamID must be non-null. The !! throws before the repository is
        // reached.
        repository?.logStreamSetupErrorInfoOnFirebase(memberId!!, streamID!!, text)
    }

    /**
     * Function to observer live comments
     */
    fun observeCommentsList(streamID: String) {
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
     * @param streamID ID of the relative stream
     * @param reactionType Type of the reaction
     *
     * Function to add reaction on a specific stream
     */
    fun addReactionToTheStream(streamID: String?, reactionType: Int) {
        val reactionMap = HashMap<String, Any?>()
        // The reaction type is stored as the raw Int given by the caller, and memberId is passed
        // on as nullable.
        reactionMap["type"] = reactionType
        reactionMap["username"] = userName
        repository?.addReactionToStreamOnFirebase(streamID, memberId, reactionMap)
    }

    fun removeReactionFromStream(streamID: String?) {
        repository?.removeReactionFromStreamOnFireabse(streamID, memberId)
    }

    fun hasReactedToThisStream(streamID: String, listener: DataListener) {
        // The answer arrives asynchronously through the caller's DataListener, not through a
        // LiveData.
        repository?.hasReactedToThisStream(streamID, memberId!!, listener)
    }

    /**
     * Function to observer live reactions
     */
    fun observeReactionsList(streamID: String) {
        repository!!.addReactionsObserverOnFirebase(streamID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                // Each success replaces the whole list held by reactionsLiveData.
                reactionsLiveData.value = data as ArrayList<ReactionDTO>
            }

            override fun onFailure(data: Any) {
                reactionsLiveData.value = null
            }
        })
    }

    fun stopObservingReactionsList(streamID: String) {
        repository!!.removeReactionsObserverOnFirebase(streamID)
    }

    /**
     * Function to observer live viewers
     */
    fun observeViewersList(streamID: String) {
        // Does nothing when repository is null, so allViewersLiveData then stays unset.
        repository?.addViewersObserverOnFirebase(streamID, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                allViewersLiveData.value = data as ArrayList<ViewersDTO>
            }

            override fun onFailure(data: Any) {
                allViewersLiveData.value = null
            }
        })
    }

    fun stopObservingViewersList(streamID: String) {
        repository?.removeViewersObserverOnFirebase(streamID)
    }

    fun updateStreamViewersCountOnFirebase(streamID: String, count: Int, broadcasterID: String) {
        // Each update method writes one named field of the broadcaster's live stream node, with
        // the broadcaster id passed first. The count is stored as given and is not computed here.
        repository!!.updateLiveStreamNodeOnFirebase(broadcasterID, streamID, "viewers_count", count)
    }

    fun updateStreamReactionsCountOnFirebase(streamID: String, count: Int, broadcasterID: String) {
        repository!!.updateLiveStreamNodeOnFirebase(broadcasterID, streamID, "reactions_count", count)
    }

    fun updateStreamCommentsCountOnFirebase(streamID: String, count: Int, broadcasterID: String) {
        repository!!.updateLiveStreamNodeOnFirebase(broadcasterID, streamID, "comments_count", count)
    }

    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a DownstreamViewModel whatever modelClass is requested. The cast to T is
            // unchecked.
            return DownstreamViewModel(application) as T
        }
    }

}
