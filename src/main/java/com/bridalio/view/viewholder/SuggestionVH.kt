/*
 * Fills one suggestion row with a name, a hidden id label and a thumbnail loaded from a URL, and
 * sends follow-button taps to the listener shared across rows.
 */
package com.bridalio.view.viewholder

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.github.abdularis.civ.CircleImageView
import com.bridalio.model.followings.SuggestionDTO
import com.bridalio.utilities.LSImageUtility

class SuggestionVH(view: View, private val clickListener: View.OnClickListener, private val context: Context) : RecyclerView.ViewHolder(view) {

    internal var name: TextView
    internal var userId: TextView
    internal var thumbnail: CircleImageView
    private val followButton: Button

    init {
        name = view.findViewById(R.id.suggestion_list_item_name_tv)
        userId = view.findViewById(R.id.suggestion_list_item_id_tv)
        thumbnail = view.findViewById(R.id.suggestion_list_item_thumb)
        followButton = view.findViewById(R.id.suggestions_follow_btn)
    }

    fun populateDate(dto: SuggestionDTO) {

        name.text = dto.fullName
        userId.text = dto.userId
        // The id is still written into its label, but the label is hidden, so the row shows only
        // the name.
        userId.visibility = View.GONE
        // Storing the DTO as the button's tag lets the shared listener tell which suggestion was
        // tapped, since it receives only the clicked view.
        followButton.tag = dto

        followButton.setOnClickListener { v -> clickListener.onClick(v) }

        LSImageUtility.loadImageFromUrl(context, thumbnail, R.drawable.ic_user_thumb_place_holder, dto.thumbnailURL)
    }
}
