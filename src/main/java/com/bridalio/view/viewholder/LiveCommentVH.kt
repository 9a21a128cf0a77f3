/*
 * Binds one live comment row: the user name, the comment text and a profile image fetched by the
 * commenter's user ID. A delete button is shown only when the caller allows deletion.
 */
package com.bridalio.view.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.github.abdularis.civ.CircleImageView
import com.bridalio.model.comments.CommentDTO
import com.bridalio.utilities.LSImageUtility

class LiveCommentVH(
    view: View,
    private val context: Context,
    private val listener: View.OnClickListener?
) : RecyclerView.ViewHolder(view) {

    private val userNameText: TextView = view.findViewById(R.id.comment_user_name)
    private val commentText: TextView = view.findViewById(R.id.comment_text)
    private val thumbnail: CircleImageView = view.findViewById(R.id.comment_thumb)
   private val deleteButton: ImageButton = view.findViewById(R.id.comment_delete_btn)

    fun populateComment(dto: CommentDTO, canDeleteComment: Boolean) {
        // The delete button's tag holds the CommentDTO so the listener knows which comment to
        // remove. A null listener leaves the button with no click handler.
        if (canDeleteComment) {
            this.deleteButton.visibility = android.view.View.VISIBLE
            this.deleteButton.tag = dto
            this.deleteButton.setOnClickListener(listener)
        } else {
            this.deleteButton.visibility = android.view.View.GONE
        }
        this.userNameText.text = dto.userName
        this.commentText.text = dto.text
        // The thumbnail is made visible on every bind, before its image loads.
        thumbnail.visibility = android.view.View.VISIBLE
        LSImageUtility.loadSignedUrlProfileImageFromS3(
            context,
            thumbnail,
            R.drawable.thumbnail,
            dto.userID
        )

    }

}
