/*
 * Lists LiveStreamDTO items in a RecyclerView with title search through Android's Filterable
 * contract. streams holds the full list and filteredStreams the subset being shown;
 * setLiveStreamList sorts an incoming list newest first and makes it both. getFilter's
 * performFiltering runs on a worker thread to build a case-insensitive title match from streams,
 * then publishResults swaps filteredStreams on the main thread and redraws. Row content and clicks
 * are handed to LiveStreamVH with the shared click listener and the canDeleteStream flag.
 */
package com.bridalio.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.view.viewholder.LiveStreamVH

import java.util.Locale

class LiveStreamsRVAdapter(
    private val context: Context,
    liveStreamsList: ArrayList<LiveStreamDTO>?,
    clickListener: View.OnClickListener,
    val canDeleteStream: Boolean
) :
    RecyclerView.Adapter<LiveStreamVH>(), Filterable {
    /**
     * Created lazily from the first parent's context and reused for every later row.
     */
    private var inflater: LayoutInflater? = null
    private val clickListener = clickListener
    /**
     * Both lists are nullable, but getItemCount and onBindViewHolder assert non-null, so a list
     * must be set before the RecyclerView lays out.
     */
    private var streams: ArrayList<LiveStreamDTO>? = null
    private var filteredStreams: List<LiveStreamDTO>? = null


    init {
        streams = liveStreamsList
        filteredStreams = streams
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveStreamVH {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view: View =
            inflater!!.inflate(R.layout.my_stream_list_item, parent, false)
        return LiveStreamVH(view, context, clickListener, canDeleteStream)
    }

    override fun getItemCount(): Int {
        return filteredStreams!!.size;
    }

    override fun onBindViewHolder(holder: LiveStreamVH, position: Int) {
        val stream: LiveStreamDTO = filteredStreams!![position]
        holder.populateStream(stream)
    }

    fun setLiveStreamList(list: ArrayList<LiveStreamDTO>) {
        // Sorting reorders the caller's ArrayList in place, and streams and filteredStreams then
        // share that one reference until a filter runs.
        sortStreams(list)
        streams = list
        filteredStreams = list
        notifyDataSetChanged()
    }

    private fun sortStreams(list: ArrayList<LiveStreamDTO>?) {
        list?.sortWith(CreatedAtComparator)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // values holds either the streams reference or a new list from getFilteredResults,
                // so the unchecked cast matches both.
                filteredStreams = results.values as List<LiveStreamDTO>
                notifyDataSetChanged()
            }

            override fun performFiltering(constraint: CharSequence): FilterResults? {
                // An empty constraint returns streams itself, not a copy, which clears the search.
                val filtered =
                    if (constraint.isEmpty()) {
                        streams
                    } else {
                        val filteredList: List<LiveStreamDTO> =
                            getFilteredResults(constraint.toString().lowercase(Locale.getDefault()))
                        filteredList
                    }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }
        }
    }

    /**
     * Both sides are lowercased with the default locale, so "live" matches the title "My LIVE
     * Show"; results keep the order of streams, so they stay newest first.
     */
    protected fun getFilteredResults(constraint: String): List<LiveStreamDTO> {
        val results: MutableList<LiveStreamDTO> = ArrayList()
        for (stream:LiveStreamDTO in streams!!) {
            // streamTitle is asserted non-null for every stream scanned.
            if (stream.streamTitle!!.lowercase(Locale.getDefault())
                    .contains(constraint.lowercase(Locale.getDefault()))
            ) {
                results.add(stream)
            }
        }
        return results
    }

    // Orders streams newest first.
    private object CreatedAtComparator : Comparator<LiveStreamDTO> {
        override fun compare(o1: LiveStreamDTO, o2: LiveStreamDTO): Int {
            return compareCreatedAt(o1, o2)
        }

        fun compareCreatedAt(o1: LiveStreamDTO, o2: LiveStreamDTO): Int {
            // With createdAt 200 for o1 and 100 for o2 this returns -1, so o1 comes first.
            return if (o2.createdAt < o1.createdAt) -1 else if (o2.createdAt == o1.createdAt) 0 else 1
        }
    }
}
