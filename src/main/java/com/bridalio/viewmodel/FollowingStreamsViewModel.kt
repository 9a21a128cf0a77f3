/*
 * Receives live stream lists from a Firebase listener that is registered through the repository,
 * and publishes a filtered list to one LiveData. When the stream type is "custom", custom group
 * streams are kept only after an access lookup for each stream, run in a coroutine on the IO
 * dispatcher. Any earlier lookup job is cancelled first, so an older pass cannot post over a newer
 * one. Other types keep only followed streams and post them at once, and listener errors post
 * null. Callers pair observing and stopping with the same member ID.
 */
package com.bridalio.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.repository.FollowingStreamRepository
import com.bridalio.utilities.LSFirebaseUtility
import com.bridalio.utilities.LSGeneralUtility
import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FollowingStreamsViewModel(application: Application): AndroidViewModel(application) {
    /**
     * Written with postValue, because the IO coroutine posts from a background thread.
     */
    var followingUserStreamsLiveData: MutableLiveData<ArrayList<LiveStreamDTO>>? = MutableLiveData()
    private var repository: FollowingStreamRepository? = null
    private val userIboId = LSGeneralUtility.getUserIboId(application)
    /**
     * Holds the latest access-filtering pass so that a newer snapshot can cancel it.
     */
    private var customStreamsJob: Job? = null

    init {
        repository = FollowingStreamRepository.getInstance(application)
    }

    /**
     * Starts observing for live streams from firebase.
     *
     */
    fun observerLiveStreamListOnFB(memberID: String, streamType: String) {
        repository?.observeLiveUserStreamsNodeOnFirebase(memberID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                val streamsList = LiveStreamDTO.getLiveStreamsListFromSnapShot(snapshot)
                if (streamType == "custom") {
                    // Without this cancel, a slow pass from an earlier snapshot could finish after
                    // the current one and post stale items.
                    customStreamsJob?.cancel()
                    customStreamsJob = filterCustomStreamsWithAccess(filterCustomGroupStreams(streamsList))
                } else {
                    followingUserStreamsLiveData?.postValue(filterFollowingStreams(streamsList))
                }
            }

            override fun onError(error: String) {
                // Null tells observers the read failed, which is not the same as an empty list
                // with no matching streams.
                followingUserStreamsLiveData?.postValue(null)
            }
        })
    }

    /**
     * Stops observing follwoing live streams from firebase.
     *
     */
    fun stopObservingLiveStreamListOnFB(memberID: String) {
        repository?.stopObservingLiveStreamsNodeOnFirebase(memberID)
    }


    /** filter [streamList] and get list of following streams.
     *
     * @param streamList List of streams arrayList
     * @return  return following streams
     */
    private fun filterFollowingStreams(streamList: ArrayList<LiveStreamDTO>): ArrayList<LiveStreamDTO> {
        return ArrayList(streamList.filter {
            it.isFollowing()
        })
    }

    /** filter [streamList] and get list of custom group streams.
     *
     * @param streamList List of streams arrayList
     * @return  return custom group streams
     */
    private fun filterCustomGroupStreams(streamList: ArrayList<LiveStreamDTO>): ArrayList<LiveStreamDTO> {

        return ArrayList(streamList.filter {
            it.isCustomGroupStream()
        })
    }

    /**
     * Keeps the custom group streams the user has access to and posts them to [followingUserStreamsLiveData].
     *
     */
    private fun filterCustomStreamsWithAccess(customGroupStreams: List<LiveStreamDTO>?) =
        viewModelScope.launch(Dispatchers.IO) {
            val items = arrayListOf<LiveStreamDTO>()
            customGroupStreams?.forEach {
                // Each access check suspends until its callback fires, so the lookups run one
                // after another: three custom streams mean three reads in sequence.
                if (it.streamType == "custom" && userHasAccess(it)) {
                    items.add(it)
                }
            }
            // This check is what actually skips posting after cancellation. The lookups still
            // finish, because suspendCoroutine does not react to cancellation.
            if (isActive) followingUserStreamsLiveData?.postValue(items)
        }

    /**
     * It checks whether user has access to the custom group stream or not.
     *
     */
    private suspend fun userHasAccess(stream: LiveStreamDTO): Boolean {
        // Both callbacks resume the continuation exactly once. The filtering pass therefore waits
        // until one of them fires.
        return suspendCoroutine { emitter ->
            LSFirebaseUtility.readDataFromAllowedStreams(
                stream.streamID,
                userIboId,
                object : DataListener {
                    override fun onDataRetrieved(snapshot: Snapshot?) {
                        val access = parseAccessFlag(snapshot)
                        emitter.resume(access)
                    }

                    override fun onError(error: String) {
                        emitter.resume(false)
                    }

                    private fun parseAccessFlag(snapshot: Snapshot?): Boolean {
                        var hasAccess = false
                        // Only a stored Boolean grants access. A missing snapshot, a null value or
                        // a string "true" all give false.
                        when (val value = snapshot?.value) {
                            is Boolean -> {
                                hasAccess = value
                            }
                        }
                        return hasAccess
                    }
                })
        }
    }

    /**
     * The factory ignores modelClass and always builds this view model. The unchecked cast only
     * holds when FollowingStreamsViewModel is the class requested.
     */
    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FollowingStreamsViewModel(application) as T
        }
    }


}
