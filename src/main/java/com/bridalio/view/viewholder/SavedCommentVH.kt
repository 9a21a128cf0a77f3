/*
 * Binds one saved comment row: the user name and comment text rendered together as HTML in one
 * text view, a relative time stamp, and the commenter's profile image.
 */
package com.bridalio.view.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.bridalio.model.comments.CommentDTO
import com.bridalio.utilities.LSImageUtility
import com.bridalio.utilities.LSTextUtility

class SavedCommentVH(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {

    private val thumbnail: ImageView = view.findViewById(R.id.iv_comment_item_user_thumb)
    private val userNameAndContentText: TextView = view.findViewById(R.id.tv_comment_item_user_name_and_content)
    private val timeStampText: TextView = view.findViewById(R.id.tv_comment_item_time_stamp)

    fun populateCommentRow(comment: CommentDTO) {
        // The color int holds alpha in its top byte. Masking with 0xFFFFFF keeps only the RGB
        // part, so %06X prints six hex digits; for example, an opaque 0xFF2196F3 becomes #2196F3.
        // Name and text are HTML-encoded so that markup typed by users shows as text, and null
        // becomes empty.
        val userNameInHtml = "<b><font color='" +
                String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.ls_color_primary)) + "'>" +
                TextUtils.htmlEncode(comment.userName ?: "") +
                " </font></b>&nbsp;&nbsp;"
        this.userNameAndContentText.text =
            LSTextUtility.formatTextFromHTML(userNameInHtml + TextUtils.htmlEncode(comment.text ?: ""))
        this.timeStampText.text = TimeAgo.using(comment.addedTime)
        LSImageUtility.loadSignedUrlProfileImageFromS3(
            context,
            thumbnail,
            R.drawable.thumbnail,
            comment.userID
        )
    }
}
