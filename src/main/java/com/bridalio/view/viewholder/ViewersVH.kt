/*
 * Fills one viewer row with the viewer's username and a profile image fetched through a signed-URL
 * S3 helper, keyed by the viewer's user id.
 */
package com.bridalio.view.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.github.abdularis.civ.CircleImageView
import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.utilities.LSImageUtility

class ViewersVH(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {

    private val username: TextView
    private val thumbnail: CircleImageView


    init {
        username = view.findViewById(R.id.tv_viewers_username)
        thumbnail = view.findViewById(R.id.iv_viewers_item_thumb)
    }

    fun populateViewer(dto: ViewersDTO) {
        username.text = dto.userName

        // A null userID throws a NullPointerException at the !! below, after the username has
        // already been set.
        LSImageUtility.loadSignedUrlProfileImageFromS3(
            context,
            thumbnail,
            R.drawable.thumbnail,
            dto.userID!!
        )

    }

}
