package com.bridalio.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.bridalio.listener.FollowingStateChangeResponseListener
import com.bridalio.misc.LSAppPreference
import com.bridalio.model.followings.FollowingDTO
import com.bridalio.model.followings.FollowingsListData
import com.bridalio.model.followings.SuggestionDTO
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.repository.FollowingsRepository
import com.bridalio.utilities.LSFirebaseFunctionUtility
import com.bridalio.utilities.LSGeneralUtility
import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot
import java.sql.Timestamp

class FollowingsViewModel(application: Application) : AndroidViewModel(application),
        FollowingStateChangeResponseListener {

    private val repository: FollowingsRepository?
    private var memberId: String?
    var followingsLiveData: MutableLiveData<FollowingsListData>? = null
        private set

    init {
        // Read once at construction, so a later change to the stored member_id is not seen by this
        // instance.
        memberId = LSAppPreference.getString(application, "member_id")
        repository = FollowingsRepository.getInstance(application)
    }

    fun initializeFollowingsAndSuggestionsList() {
        // Until this runs, followingsLiveData is null, and followUser and unfollowUser skip their
        // local list edits.
        followingsLiveData = repository!!.getFollowings(memberId as String)
    }

    fun performForcedRefresh() {
        // true forces the fetch from the server.
        repository?.fetchFollowingsAndSuggestionsFromServer(true, memberId!!)
    }

    /**
     * Unfollows the given user and moves them to the top of the suggestions list
     *
     * @param followingObject Current user whom you are following
     */
    fun unfollowUser(memberId: String, followingObject: FollowingDTO?) {
        // Status 0: unfollowed
        repository!!.updateFollowingStatus(memberId, followingObject!!.userId, 0, this, getApplication())

        // The status update above is sent even when no list is loaded yet. Only the local list
        // edit is skipped here.
        if (followingsLiveData?.value == null) return

        // Builds a fresh list instead of mutating the observed one, so observers get a new
        // FollowingsListData when value is reassigned.
        val newListOfFollowing = ArrayList<FollowingDTO>()
        newListOfFollowing.addAll(followingsLiveData?.value?.followings as ArrayList<FollowingDTO>)

        //Add this unfollowed guy to top of suggestion list now
        val newListOfSuggestions = ArrayList<SuggestionDTO>()
        // The unfollowed user goes to index 0, ahead of every existing suggestion.
        newListOfSuggestions.add(SuggestionDTO(followingObject.userId, followingObject.firstName, followingObject.lastName, followingObject.thumbnailURL))
        newListOfSuggestions.addAll(followingsLiveData?.value?.suggestions as ArrayList<SuggestionDTO>)

        //Remove item from followings list
        val iterator = newListOfFollowing.iterator()
        // Removes only the first entry with a matching userId, then stops.
        while (iterator.hasNext()) {
            if (iterator.next().userId == followingObject.userId) {
                iterator.remove()
                newListOfFollowing.trimToSize()
                break
            }
        }

        // Live users are carried over unchanged. Assigning value requires the main thread.
        followingsLiveData!!.value = FollowingsListData(newListOfFollowing, newListOfSuggestions, followingsLiveData!!.value!!.liveUsers)
    }


    fun callFollowOrUnMuteCloudFunction(context: Context,
                                        followedId: String,
                                        successListener: OnSuccessListener<Any>,
                                        failureListener: OnFailureListener) {
        val userId = LSGeneralUtility.getUserIboId(context)
        LSFirebaseFunctionUtility.callFollowOrUnMuteActionFunction(context, userId, followedId, successListener, failureListener)
    }

    fun callUnFollowOrMuteCloudFunction(context: Context,
                                        followedId: String,
                                        successListener: OnSuccessListener<Any>,
                                        failureListener: OnFailureListener) {
        val userId = LSGeneralUtility.getUserIboId(context)
        LSFirebaseFunctionUtility.callUnFollowOrMuteActionFunction(context, userId, followedId, successListener, failureListener)
    }

    /**
     * This will follow a suggested user
     *
     * @param followingObject User whom you followed
     */
    fun followUser(memberId: String, followingObject: SuggestionDTO?) {
        // Status 1: followed
        repository!!.updateFollowingStatus(memberId, followingObject!!.userId, 1, this, getApplication())

        // Reached after the repository call, so the follow is sent even when followingsLiveData
        // has no value.
        if (followingsLiveData?.value == null) return

        //Add the guy whom you followed at the top of list
        val newListOfFollowing = ArrayList<FollowingDTO>()
        // The new following goes to index 0 and is marked true. Its time is Timestamp.toString(),
        // in the form yyyy-mm-dd hh:mm:ss.fffffffff.
        newListOfFollowing.add(FollowingDTO(followingObject.userId, followingObject.firstName, followingObject.lastName, Timestamp(System.currentTimeMillis()).toString(), followingObject.thumbnailURL, true))
        newListOfFollowing.addAll(followingsLiveData?.value?.followings as ArrayList<FollowingDTO>)

        //Remove this guy from Suggestion
        val newListOfSuggestions = ArrayList<SuggestionDTO>()
        newListOfSuggestions.addAll(followingsLiveData?.value?.suggestions as ArrayList<SuggestionDTO>)

        // Removes only the first suggestion whose userId matches.
        val iterator = newListOfSuggestions.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().userId == followingObject.userId) {
                iterator.remove()
                newListOfFollowing.trimToSize()
                break
            }
        }

        followingsLiveData!!.value = FollowingsListData(newListOfFollowing, newListOfSuggestions, followingsLiveData!!.value!!.liveUsers)
    }

    /**
     * Called by FollowingsActivity for observing any live users coming in Firebase
     */
    fun observeLiveUsersOnFirebase() {
        repository!!.addLiveUsersObserverOnFirebase()
    }

    /**
     * Called by FollowingsActivity for stopping observing any live users coming in Firebase
     */
    fun stopObservingLiveUsersOnFirebase() {
        repository!!.removeLiveUsersObserverOnFirebase()
    }

    /**
     * This view model passes itself as the listener to updateFollowingStatus, and both results are
     * ignored.
     */
    override fun onOperationSuccess(targetMemberId: String, updatedStatus: Int) {

    }

    override fun onOperationFailure() {
    }

    /**
     * Called to work cases related to push click
     * @param userID user id extracted from push notification
     * @param onUserLive will be called if the user is live
     * @param onUserNotLive will be called if the user is currently not live
     */
    fun shouldOpenStreamOnPush(userID: String, onUserLive: (followingDTO: FollowingDTO) -> Unit, onUserNotLive: () -> Unit) {
        //First get the related followingUser whose userID is matching with extract push userID
        val followings = followingsLiveData?.value?.followings ?: return
        for (followingDTO in followings) {
            // Case-insensitive match. The loop does not stop after a match, so every matching
            // entry starts its own lookup.
            if (userID.equals(followingDTO.userId, true)) {

                //I have found the user who is trying to go live now
                //Need to check if that user is currently live on Backend or not
                repository?.checkLiveUserStatusOn(userID, object : DataListener {
                    // Errors are treated as the user not being live.
                    override fun onError(errorMessage: String) {
                        onUserNotLive()
                    }

                    override fun onDataRetrieved(dataShot: Snapshot) {
                        //Check if the user is actually live in node or not
                        val liveUser = LiveUserDTO()
                        if (dataShot.getValue() != null) {
                            liveUser.initialize(dataShot.getValue() as Map<String, Any>)
                            // The fetched live data is attached to the entry whether or not the
                            // user turns out to be live.
                            followingDTO.liveUser = liveUser

                            val live = liveUser.isLive
                            // Only an isLive that converts to 1 counts as live. Null or any other
                            // value goes to onUserNotLive.
                            if (live != null && live.toInt() == 1) {
                                //The user is currently live
                                onUserLive(followingDTO)
                            } else {
                                //The user is not live, this was a fake push
                                onUserNotLive()
                            }
                        } else {
                            //The user is not live, this was a fake push
                            onUserNotLive()
                        }
                    }
                })
            }
        }
    }

    fun updateNotificationStatusForUser(followingUser: FollowingDTO, status: Int) {
        repository?.updateNotificationStatus(memberId!!, followingUser.userId, status, getApplication())
    }

    /**Custom Factory for creating view model object*/
    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored. This factory always creates a FollowingsViewModel.
            return FollowingsViewModel(application) as T
        }
    }
}
