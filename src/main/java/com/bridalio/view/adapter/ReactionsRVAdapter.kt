/*
 * Displays ReactionDTO items in a RecyclerView, inflating each row with a cached LayoutInflater
 * and filling it through ReactionVH.populateReaction. The list is kept as given, with no sorting
 * or filtering, and setReactionsList replaces it and redraws every row.
 */
package com.bridalio.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.view.viewholder.ReactionVH

class ReactionsRVAdapter(
    private val context: Context,
    reactionsList: List<ReactionDTO>?
) : RecyclerView.Adapter<ReactionVH>() {


    private var inflater: LayoutInflater? = null
    private var reactions: List<ReactionDTO>? =
        null

    init {
        reactions = reactionsList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionVH {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater!!.inflate(R.layout.reaction_list_item, parent, false)
        return ReactionVH(view, context)
    }

    /**
     * reactions must be non-null by the time the RecyclerView asks for a count, since this asserts
     * it.
     */
    override fun getItemCount(): Int {
        return reactions!!.size
    }

    override fun onBindViewHolder(holder: ReactionVH, position: Int) {
        val reaction =
            reactions!![position]
        holder.populateReaction(reaction)
    }

    fun setReactionsList(reactionsList: List<ReactionDTO>) {
        reactions = reactionsList
        notifyDataSetChanged()
    }
}
