/*
 * Binds one follower row: the follower's full name goes into one text view, the user ID into a
 * second view that is then hidden, and the thumbnail is loaded from the follower's URL into a
 * circular image. A single call to populateDate fills the whole row each time it is bound.
 */
package com.bridalio.view.viewholder

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.github.abdularis.civ.CircleImageView
import com.bridalio.model.followers.FollowerDTO
import com.bridalio.utilities.LSImageUtility

class FollowerVH(view: android.view.View, private val context: Context) : RecyclerView.ViewHolder(view) {

     private val nameText: TextView = view.findViewById(R.id.followers_list_item_name_tv)
    private val idText: TextView = view.findViewById(R.id.followers_list_item_id_tv)
    private val thumbnail: CircleImageView = view.findViewById(R.id.followers_list_item_thumb)

    fun populateDate(dto: FollowerDTO) {
        this.nameText.text = dto.fullName
        this.idText.text = dto.userId
        this.idText.visibility = android.view.View.GONE
        LSImageUtility.loadImageFromUrl(
            context,
            thumbnail,
            R.drawable.ic_user_thumb_place_holder,
            dto.thumbnailURL
        )
    }

}
