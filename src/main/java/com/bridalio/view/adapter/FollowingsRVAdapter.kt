/*
 * Shows the user's followings in a RecyclerView, with users who are live first and each group
 * sorted by last name, ignoring case. setFollowings rebuilds completeList and resets displayedList
 * to it. The filter narrows displayedList by searching completeList. The adapter is both the click
 * listener and the mute click listener for each FollowingVH. Clicks read the FollowingDTO stored
 * as the view's tag, then either call the injected listeners or start DownstreamActivity or
 * FollowingStreamActivity. displayedList starts as the constructor list, so it must be non-null
 * before the RecyclerView asks for the item count.
 */
package com.bridalio.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.listener.FollowStateListener
import com.bridalio.listener.MuteUnMuteClickListener
import com.bridalio.listener.MuteUnMuteListener
import com.bridalio.listener.MuteUnMuteResponseListener
import com.bridalio.model.followings.FollowingDTO
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.view.activity.DownstreamActivity
import com.bridalio.view.activity.FollowingStreamActivity
import com.bridalio.view.viewholder.FollowingVH
import java.io.Serializable
import java.util.Collections

class FollowingsRVAdapter(private val context: Context, filteredFollowersList: List<FollowingDTO>?, private val followStateListener: FollowStateListener, private val muteUnMuteListener: MuteUnMuteListener) : RecyclerView.Adapter<FollowingVH>(), View.OnClickListener, Filterable, MuteUnMuteClickListener {
    /**
     * Created from the first parent's context and reused for every later row.
     */
    private var layoutInflater: LayoutInflater? = null
    /**
     * Live and offline lists are replaced on each split, so they only hold the latest
     * setFollowings input.
     */
    private var liveList: MutableList<FollowingDTO> = ArrayList()
    private var offlineList: MutableList<FollowingDTO> = ArrayList()
    /**
     * Rows bind from this list: either the full merged list or the latest filter result.
     */
    private var displayedList: List<FollowingDTO>? = filteredFollowersList
    /**
     * Starts empty, so filtering before any setFollowings call matches nothing, even if the
     * constructor list had items.
     */
    private var completeList: MutableList<FollowingDTO> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowingVH {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }
        val view: View = layoutInflater!!.inflate(R.layout.following_list_item, parent, false)

        // The adapter is passed twice: once as the row click listener and once as the mute click
        // listener.
        return FollowingVH(view, this, this, context)
    }

    override fun onBindViewHolder(holder: FollowingVH, position: Int) {
        holder.populateDate(displayedList!![position])
    }

    override fun getItemCount(): Int {
        return displayedList!!.size
    }

    /**
     * Example: [Zed (offline), Brown (live), Adams (live)] becomes [Adams, Brown, Zed], with live
     * users before offline ones.
     */
    fun setFollowings(followingsList: List<FollowingDTO>) {
        splitByLiveStatus(followingsList)
        sortByLastName(liveList)
        sortByLastName(offlineList)

        val newList = ArrayList<FollowingDTO>()
        newList.addAll(liveList)
        newList.addAll(offlineList)

        // Compares the previous completeList with newList; rows match by userId, and their
        // contents match when fullName is equal.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return completeList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return completeList[oldItemPosition].userId == newList[newItemPosition].userId
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return completeList[oldItemPosition].fullName == newList[newItemPosition].fullName
            }
        })
        // Assigned only after calculateDiff, because the callback reads completeList as the old
        // list; any active filter is dropped here.
        completeList = newList
        displayedList = newList
        result.dispatchUpdatesTo(this)
        // Rebinds every row after the diff updates have been dispatched.
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // The cast holds because performFiltering always stores a List in values.
                displayedList = results.values as List<FollowingDTO>
                notifyDataSetChanged()
            }

            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filtered = if (constraint.isEmpty()) {
                    // Returns completeList itself, not a copy, so displayedList and completeList
                    // become the same object.
                    completeList
                } else {
                    getFilteredResults(constraint.toString().toLowerCase())
                }
                val results = FilterResults()
                results.values = filtered
                return results
            }
        }
    }

    /**
     * Case-insensitive substring match on fullName or userId, in completeList order; for example,
     * "ann" matches "Joanne".
     */
    protected fun getFilteredResults(constraint: String): List<FollowingDTO> {
        val list: MutableList<FollowingDTO> = ArrayList()
        for (dto in completeList) {
            if (dto.fullName.toLowerCase().contains(constraint.toLowerCase()) || dto.userId.toLowerCase().contains(constraint.toLowerCase())) {
                list.add(dto)
            }
        }
        return list
    }

    override fun onClick(v: View) {
        // Each clicked view's tag must be a FollowingDTO, or the cast throws ClassCastException.
        when (v.id) {
            R.id.following_toggle_btn -> {
                val followingDTO: FollowingDTO = v.getTag() as FollowingDTO
                followStateListener.onUnfollow(followingDTO)
            }
            R.id.view_stream_btn -> {
                val liveUserDTO: LiveUserDTO? = (v.getTag() as FollowingDTO).liveUser
                val intent = Intent(context, DownstreamActivity::class.java)
                // A null liveUser is still put into the intent, as a null extra.
                intent.putExtra("live_user", liveUserDTO as Serializable?)
                context.startActivity(intent)
            }

            else -> {
                // Any other clicked view id opens the following stream screen.
                val followingDTO: FollowingDTO = v.getTag() as FollowingDTO
                openFollowingStream(followingDTO)
            }
        }
    }

    override fun onMuteUnMuteButtonClick(view: View, responseListener: MuteUnMuteResponseListener) {
        val followingDTO: FollowingDTO = view.getTag() as FollowingDTO
        // A true notificationStatus leads to a mute request and false to an unmute;
        // responseListener is passed on unchanged.
        if (followingDTO.notificationStatus) {
            muteUnMuteListener.muteFollowingUser(followingDTO, responseListener)
        } else {
            muteUnMuteListener.unMuteFollowingUser(followingDTO, responseListener)
        }
    }

    private fun openFollowingStream(dto: FollowingDTO) {
        val intent = Intent(context, FollowingStreamActivity::class.java)
        intent.putExtra("user_name", dto.fullName)
        intent.putExtra("user_id", dto.userId)
        intent.putExtra("stream_type", "following")
        context.startActivity(intent)
    }

    private fun splitByLiveStatus(list: List<FollowingDTO>) {
        offlineList = ArrayList()
        liveList = ArrayList()
        for (dto in list) {
            // Counts as live only with a non-null liveUser whose isLive is exactly 1; all other
            // cases go to offline.
            if (dto.liveUser != null && dto.liveUser!!.isLive == 1L) {
                liveList.add(dto)
            } else {
                offlineList.add(dto)
            }
        }
    }

    private fun sortByLastName(list: MutableList<FollowingDTO>) {
        // Collections.sort is stable, so equal last names keep their input order.
        Collections.sort(list, LastNameComparator)
    }

    private object LastNameComparator : Comparator<FollowingDTO> {
        override fun compare(o1: FollowingDTO, o2: FollowingDTO): Int {
            return compareByLastName(o1, o2)
        }

        private fun compareByLastName(dto: FollowingDTO, dto1: FollowingDTO): Int {
            return dto.lastName.compareTo(dto1.lastName, ignoreCase = true)
        }
    }
}
