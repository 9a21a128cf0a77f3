/*
 * Binds one reaction row: the reacting user's name, plus a profile image fetched by the member ID
 * through the signed-URL image helper, with the thumbnail drawable passed alongside. It keeps no
 * state beyond the views found at construction.
 */
package com.bridalio.view.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.github.abdularis.civ.CircleImageView
import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.utilities.LSImageUtility

class ReactionVH(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {

        private val usernameText: TextView = view.findViewById(R.id.tv_reaction_username)
        private val thumbnail: CircleImageView = view.findViewById(R.id.iv_reaction_item_thumb)

        fun populateReaction(dto: ReactionDTO) {
            this.usernameText.text = dto.userName
            LSImageUtility.loadSignedUrlProfileImageFromS3(
                context,
                thumbnail,
                R.drawable.thumbnail,
                dto.memberID
            )
        }

    }
