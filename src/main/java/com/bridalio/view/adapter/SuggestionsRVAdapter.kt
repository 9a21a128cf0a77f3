/*
 * Lists follow suggestions in a RecyclerView, sorted by last name and searchable by text, and
 * passes a tapped row's suggestion to the FollowStateListener as a request to start following.
 * completeList holds every suggestion and is what the filter searches, while displayedList holds
 * what the rows show. setSuggestions replaces both lists and animates the change through DiffUtil,
 * but the filter replaces only displayedList and redraws every row. Each SuggestionVH gets the
 * adapter as its click listener, so row clicks come back to onClick.
 */
package com.bridalio.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.listener.FollowStateListener
import com.bridalio.model.followings.SuggestionDTO
import com.bridalio.view.viewholder.SuggestionVH
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class SuggestionsRVAdapter : RecyclerView.Adapter<SuggestionVH>, View.OnClickListener, Filterable {

    /**
     * The constructor makes displayedList the same list object as completeList. getItemCount and
     * setSuggestions dereference displayedList with !!, so a null list passed in throws
     * NullPointerException on their first call.
     */
    private var completeList: List<SuggestionDTO>?
    private var displayedList: List<SuggestionDTO>? = null
    /**
     * Created on the first onCreateViewHolder from that parent's context, then reused.
     */
    private var inflater: LayoutInflater? = null
    private val followStateListener: FollowStateListener
    private val context: Context

    constructor(
        context: Context,
        completeList: List<SuggestionDTO>?,
        followStateListener: FollowStateListener
    ) {
        this.context = context
        this.completeList = completeList
        this.followStateListener = followStateListener
        this.displayedList = this.completeList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionVH {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val v: View = inflater!!.inflate(R.layout.suggestions_list_item, parent, false)
        return SuggestionVH(v, this, this.context)
    }

    override fun onBindViewHolder(holder: SuggestionVH, position: Int) {
        val dto: SuggestionDTO = displayedList!!.get(position)
        holder.populateDate(dto)
    }

    override fun getItemCount(): Int = displayedList!!.size

    fun setSuggestions(suggestionsList: List<SuggestionDTO>) {
        sortByName(suggestionsList)
        // The diff compares against displayedList, so it must run before displayedList is reassigned
        // below. Rows match by userId and count as changed only when fullName differs.
        val oldList = displayedList!!
        // For example, old rows (u1 "Ann", u2 "Bo") and new rows (u2 "Bob") give one removal for
        // u1 and one change for u2.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size

            override fun getNewListSize() = suggestionsList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldList[oldItemPosition].userId == suggestionsList[newItemPosition].userId

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldList[oldItemPosition].fullName == suggestionsList[newItemPosition].fullName

        })
        this.completeList = suggestionsList
        this.displayedList = suggestionsList
        // Sent after the lists are swapped, because RecyclerView rebinds the changed positions by
        // reading displayedList.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread. An empty query restores the full list; otherwise
             * the lowercased query is searched in completeList.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filtered = if (constraint.isEmpty()) {
                    completeList
                } else {
                    filterSuggestions(constraint.toString().toLowerCase())
                }
                val results = FilterResults()
                results.values = filtered
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Runs on the main thread. The filtered list bypasses DiffUtil, so every row is
                // rebound.
                displayedList = results.values as List<SuggestionDTO>
                notifyDataSetChanged()
            }
        }
    }

    // Matches the query against the full name or the user id, ignoring case
    private fun filterSuggestions(query: String): List<SuggestionDTO> {
        val filteredList: MutableList<SuggestionDTO> = ArrayList()
        for (dto in completeList!!) {
            // This is a substring match, so "AN" keeps a row whose full name is "Joanna" or whose
            // user id is "dan_1". Kept rows stay in completeList's order.
            if (dto.fullName.toLowerCase().contains(query.toLowerCase()) || dto.userId
                    .toLowerCase()
                    .contains(query.toLowerCase())
            ) {
                filteredList.add(dto)
            }
        }
        return filteredList
    }

    override fun onClick(v: View) {
        // The clicked view's tag must hold a SuggestionDTO; any other tag throws
        // ClassCastException.
        val dto: SuggestionDTO = v.tag as SuggestionDTO
        followStateListener.onStartFollowing(dto)
    }

    private fun sortByName(list: List<SuggestionDTO>) {
        // Sorts the caller's list in place, so the list passed to setSuggestions comes back
        // reordered. Case is ignored, so "adams" sorts before "Smith", and the stable sort keeps
        // equal last names in their order.
        Collections.sort(list, LastNameComparator)
    }

    private object LastNameComparator :
        Comparator<SuggestionDTO> {
        override fun compare(p1: SuggestionDTO, p2: SuggestionDTO): Int {
            return p1.lastName.compareTo(p2.lastName, ignoreCase = true)
        }
    }
}
