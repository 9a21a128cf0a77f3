/*
 * Shows a list of LiveGroup items in a RecyclerView, keeping a full list and a filtered view of it
 * that is the one actually rendered. search narrows the filtered view with a case-insensitive
 * match on iboName or groupName, and setList replaces the full list while applying the same kind
 * of query to it. Each bound row opens FollowingStreamActivity when the row or its thumbnail is
 * tapped and DownstreamActivity when the live view is tapped, passing data from that group's
 * liveUser. Both mutators redraw every row with notifyDataSetChanged.
 */
package com.bridalio.view.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.bridalio.model.followings.LiveGroup
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.view.activity.DownstreamActivity
import com.bridalio.view.activity.FollowingStreamActivity
import com.bridalio.view.viewholder.LiveGroupViewHolder

class LiveGroupAdapter(
    liveGroups: List<LiveGroup>
) : RecyclerView.Adapter<LiveGroupViewHolder>() {

    /**
     * allGroups is the unfiltered source; filteredGroups starts as the same list reference and is
     * what positions index into.
     */
    private var allGroups = liveGroups
    private var filteredGroups = allGroups

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveGroupViewHolder {
        return LiveGroupViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.live_group_item,
                parent,
                false
            )
        )
    }

    /**
     * Listeners are set again on every bind because view holders are recycled and must act on the
     * group now shown in that row.
     */
    override fun onBindViewHolder(holder: LiveGroupViewHolder, position: Int) {
        holder.bind(filteredGroups[position])
        holder.itemView.setOnClickListener {
            openFollowingStream(holder.itemView.context, filteredGroups[position].liveUser)
        }

        holder.binding.thumbnail.setOnClickListener {
            openFollowingStream(holder.itemView.context, filteredGroups[position].liveUser)
        }
        holder.binding.live.setOnClickListener {
            openDownstream(holder.binding.live.context, filteredGroups[position].liveUser)
        }

        // Both branches set color and width so a recycled thumbnail never keeps the stroke from
        // its previous group.
        holder.binding.thumbnail.apply {
            if (!filteredGroups[position].isLive) {
                setStrokeColor(Color.RED)
                setStrokeWidth(5f)
            } else {
                setStrokeColor(Color.WHITE)
                setStrokeWidth(0f)
            }
        }
    }

    override fun getItemCount() = filteredGroups.size

    fun search(value: String?) {
        // A null, empty or whitespace-only query restores the full list; otherwise "ann" keeps a
        // group whose groupName is "Anna Party", since ignoreCase is true.
        filteredGroups = if (value.isNullOrBlank()) {
            allGroups
        } else {
            allGroups.filter {
                it.iboName.contains(value, true) ||
                        it.groupName.contains(value, true)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The new list is filtered before it is stored, so the caller passes the current query to keep
     * the search applied across a data refresh.
     */
    fun setList(value: String?, liveGroups: List<LiveGroup>) {
        filteredGroups = if (value.isNullOrBlank()) {
            liveGroups
        } else {
            liveGroups.filter {
                it.iboName.contains(value, true) ||
                        it.groupName.contains(value, true)
            }
        }

        allGroups = liveGroups
        notifyDataSetChanged()
    }

    private fun openDownstream(
        context: Context,
        dto: LiveUserDTO?
    ) {
        context.startActivity(
            Intent(context, DownstreamActivity::class.java).apply {
                // The whole DTO is passed, which compiles only because LiveUserDTO is Parcelable
                // or Serializable; a null dto is put as a null extra.
                putExtra("live_user", dto)
            }
        )
    }

    private fun openFollowingStream(context: Context, dto: LiveUserDTO?) {
        context.startActivity(
            Intent(context, FollowingStreamActivity::class.java)
                .apply {
                    // Only username and userID are sent, each null when dto is null, with
                    // stream_type fixed to "custom".
                    putExtra("user_name", dto?.username)
                    putExtra("user_id", dto?.userID)
                    putExtra("stream_type", "custom")
                }
        )
    }

}
