/*
 * Exposes a stream's comments as LiveData taken once from the comments repository, and forwards
 * start and stop observing, posting and count updates to that repository for Firebase. The member
 * id and username are read from preferences at construction and attached to each comment posted
 * through this model. Calls to observeCommentsList should be paired with stopObservingCommentsList
 * for the same stream id.
 */
package com.bridalio.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bridalio.misc.LSAppPreference
import com.bridalio.model.comments.CommentDTO
import com.bridalio.repository.CommentsRepository

class CommentsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Nullable, so each call below does nothing when getInstance returns null.
     */
    private val commentsRepository: CommentsRepository?
    private var memberId: String? = null
    private var username: String? = null
    var commentsLiveData: LiveData<ArrayList<CommentDTO>>? = null

    init {
        commentsRepository = CommentsRepository.getInstance(application)
        memberId = LSAppPreference.getString(application, "member_id")
        username = LSAppPreference.getString(application, "username")
        commentsLiveData = commentsRepository?.getCommentsList()
    }

    fun observeCommentsList(streamID: String) {
        commentsRepository?.addCommentsObserverOnFirebase(streamID)
    }

    fun stopObservingCommentsList(streamID: String) {
        commentsRepository?.removeCommentsObserverOnFirebase(streamID)
    }

    fun addCommentOnTheStream(streamID: String?, commentText: String) {
        val commentMap = HashMap<String, Any?>()
        commentMap["text"] = commentText
        commentMap["user_id"] = memberId
        commentMap["username"] = username
        commentsRepository?.addCommentOnTheStreamOnFirebase(streamID, commentMap)
    }

    fun updateStreamCommentsCountOnFirebase(streamID: String, count: Int, broadcasterID: String) {
        // Writes the count under the comments_count key of the broadcaster's live stream node.
        commentsRepository?.updateLiveStreamNodeOnFirebase(broadcasterID, streamID, "comments_count", count)
    }


    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Unchecked cast: this returns a CommentsViewModel whatever modelClass is requested.
            return CommentsViewModel(application) as T
        }

    }

}
