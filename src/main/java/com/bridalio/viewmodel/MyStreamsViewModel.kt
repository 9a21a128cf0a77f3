/*
 * Exposes the signed-in member's streams as two LiveData lists and passes Firebase observe, delete
 * and create requests to MyStreamsRepository, keyed by the member id read from preferences. The
 * repository's stream list is added as a source of followingStreams, so each emission of that list
 * is split into following and custom-group lists. A MediatorLiveData only listens to its sources
 * while it has an active observer. So customGroupStreams, which gets values only from that split,
 * stays unset unless followingStreams is observed too.
 */
package com.bridalio.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bridalio.misc.LSAppPreference
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.model.upstream.UserGroup
import com.bridalio.repository.MyStreamsRepository
import com.bridalio.utilities.addGroupData

class MyStreamsViewModel(application : Application) : AndroidViewModel(application){
    private val repository: MyStreamsRepository = MyStreamsRepository.getInstance(application)
    /**
     * Read once at construction; if no member id is stored this is null and every method below
     * that uses it throws at the non-null assertion.
     */
    private val memberId = LSAppPreference.getString(application, "member_id")
    private val myStreamsList: LiveData<ArrayList<LiveStreamDTO>> = repository.getMyStreamsList()
    val followingStreams: MediatorLiveData<ArrayList<LiveStreamDTO>> = MediatorLiveData()
    val customGroupStreams: MutableLiveData<ArrayList<LiveStreamDTO>> = MutableLiveData()

    init {
        followingStreams.addSource(myStreamsList, Observer { splitStreamsByGroup(it) })
    }

    /**
     * Filters the same list twice. For example, three streams where one is following and two are
     * custom-group give lists of size 1 and 2. A stream matching both predicates lands in both
     * lists, and one matching neither is dropped. Null or empty input posts two empty lists, so
     * observers clear earlier data instead of keeping it.
     */
    private fun splitStreamsByGroup(list: ArrayList<LiveStreamDTO>?) {
        if (list != null && list.isNotEmpty()) {
            var followingList = ArrayList<LiveStreamDTO>()
            followingList.addAll(list.filter { it.isFollowing() })
            followingStreams.postValue(followingList)

            var customGroupList = ArrayList<LiveStreamDTO>()
            customGroupList.addAll(list.filter { it.isCustomGroupStream() })
            customGroupStreams.postValue(customGroupList)
        } else {
            followingStreams.postValue(ArrayList())
            customGroupStreams.postValue(ArrayList())
        }
    }

    fun observerLiveStreamListOnFB() {
        repository.observeLiveUserStreamsNodeOnFirebase(memberId!!)
    }

    fun stopObservingLiveStreamListOnFB() {
        repository.stopObservingLiveStreamsNodeOnFirebase(memberId!!)
    }

    fun softDeleteRecordedStreamAndUpdateStatusOnFirebase(data: LiveStreamDTO) {
        repository.deleteRecordedStreamOnLiveStreamNode(memberId!!, data.streamID)
        // The recent-stream node is only touched when the stream carries a recent id; an empty id
        // skips that delete.
        if(data.recentStreamID.isNotEmpty()){
            repository.deleteRecordedStreamOnRecentStreamNode(memberId!!, data.recentStreamID)
        }
        // Only a following stream triggers the cloud function; the unbraced if covers just the
        // next line.
        if(data.isFollowing())
        repository.triggerUpdateLiveUserCloudFunction(memberId)
    }

    /**
     * Starts from a zeroed, empty-text map, lets addGroupData add the group's fields, and returns
     * whatever string the repository produces for the new entry.
     */
    fun addLiveStreamInformationOnFirebase(group: UserGroup, memberID: String): String {
        val liveInformationMap = hashMapOf<String, Any>(
            "conference_id" to "",
            "conference_alias" to "",
            "stream_status" to 0,
            "total_duration" to 0,
            "stream_title" to "",
            "viewers_count" to 0,
            "reactions_count" to 0,
            "comments_count" to 0
        )
        liveInformationMap.addGroupData(group)
        return repository.addStreamLiveInformationOnFirebase(liveInformationMap, memberID)
    }

    /**
     * The factory ignores modelClass and always builds MyStreamsViewModel, so the unchecked cast
     * fails if it is asked for another type.
     */
    @Suppress("UNCHECKED_CAST")
    class Factory(private val application : Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MyStreamsViewModel(application) as T
    }
}
