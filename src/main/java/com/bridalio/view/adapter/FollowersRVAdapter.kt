/*
 * Shows a list of followers in a RecyclerView and narrows it with a text query. completeList holds
 * the full list and visibleList holds the rows on screen. setFollowers sorts a new list by last
 * name, replaces both lists and redraws. The Filter builds a subset from completeList, and
 * publishResults swaps that subset into visibleList. A non-null list must be set before any row is
 * counted or bound.
 */
package com.bridalio.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.bridalio.model.followers.FollowerDTO
import com.bridalio.view.viewholder.FollowerVH

import java.util.Collections
import java.util.Locale

class FollowersRVAdapter(private val context: Context,private var completeList: List<FollowerDTO>?) : RecyclerView.Adapter<FollowerVH>(), Filterable{
    
    private var visibleList = completeList
    
    private var inflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowerVH {
       
        // The inflater is taken from the first parent's context and reused for every later view
        // holder.
        if(inflater == null){
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater!!.inflate(R.layout.followers_list_item,parent, false)
        return FollowerVH(view, context)
    }

    override fun onBindViewHolder(holder: FollowerVH, position: Int) {

        // Position indexes visibleList, which may be a filtered subset rather than completeList.
        holder.populateDate(visibleList!![position])
    }

    override fun getItemCount(): Int {
        return visibleList!!.size
    }

    fun setFollowers(followersList: List<FollowerDTO>) {
        // Collections.sort reorders the given list itself, so the caller's list is sorted too.
        // Filtered results keep this order because they are built by walking completeList.
        sortByLastName(followersList)
        this.completeList = followersList
        visibleList = completeList
        notifyDataSetChanged()

    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                visibleList = results.values as List<FollowerDTO>
                notifyDataSetChanged()
            }

            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filtered: List<FollowerDTO>?
                if(constraint.isEmpty()){
                    // An empty query restores the full, sorted list.
                    filtered = completeList
                } else {
                    val query = constraint.toString()
                    filtered = getFilteredResults(query.lowercase(Locale.getDefault()))

                }

                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }
        }
    }
    protected fun getFilteredResults(constraint: String): List<FollowerDTO> {
        val results: MutableList<FollowerDTO> = ArrayList<FollowerDTO>()
        val str = constraint.lowercase(Locale.getDefault())

        for (followerDto in completeList!!) {
            // A follower matches when the query is a substring of either the full name or the user
            // id, ignoring case. For example, "ann" matches "Joanna".
            if (followerDto.fullName.lowercase(Locale.getDefault()).contains(str) || followerDto.userId.lowercase(Locale.getDefault()).contains(str)) {
                results.add(followerDto)
            }
        }

        return results
    }

    private fun sortByLastName(followersList: List<FollowerDTO>?) {
        Collections.sort(followersList!!, LastNameComparator)
    }

    private object LastNameComparator : Comparator<FollowerDTO> {
        override fun compare(o1: FollowerDTO, o2: FollowerDTO): Int {
            // Case is ignored, so "smith" and "Smith" tie, and because Collections.sort is stable
            // they keep their earlier order.
            return o1.lastName.compareTo(o2.lastName, true)
        }
    }
}
