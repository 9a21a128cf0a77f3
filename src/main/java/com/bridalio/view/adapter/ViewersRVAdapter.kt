/*
 * Shows viewers in a RecyclerView by binding each ViewersDTO to a ViewersVH, and setViewersList
 * swaps the whole list and redraws every row.
 */
package com.bridalio.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.view.viewholder.ViewersVH

class ViewersRVAdapter : RecyclerView.Adapter<ViewersVH> {

    private val context: Context

    /**
     * The constructor accepts null, but while this is null getItemCount casts a null size to Int
     * and throws. A list should be set before the RecyclerView asks for a count.
     */
    private var viewersList: List<ViewersDTO>?

    private var inflater: LayoutInflater? = null

    constructor(context: Context, viewersList: List<ViewersDTO>?) {
        this.context = context
        this.viewersList = viewersList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewersVH {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val v: View = inflater?.inflate(R.layout.viewers_list_item, parent, false) as View
        return ViewersVH(v, context)
    }

    override fun getItemCount(): Int {
        return viewersList?.size as Int
    }

    override fun onBindViewHolder(holder: ViewersVH, position: Int) {
        val dto: ViewersDTO = viewersList?.get(position) as ViewersDTO
        holder.populateViewer(dto)
    }

    fun setViewersList(viewersList: List<ViewersDTO>) {
        this.viewersList = viewersList
        // No diff is computed, so the RecyclerView rebinds all rows and plays no item animations.
        notifyDataSetChanged()
    }
}
