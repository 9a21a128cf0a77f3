/*
 * Binds one recorded stream card: title, duration, view, like and comment counts, group name,
 * thumbnail and posting time. populateStream fills the text, resolves the thumbnail through a
 * pre-signed URL built from the configured bucket and the stream's key, and then calls the bind
 * helpers. Every button stores the LiveStreamDTO in its tag and shares one click listener, so the
 * listener tells streams apart by tag. The delete button appears only when the holder was built
 * with canDeleteStream set.
 */
package com.bridalio.view.viewholder

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.utilities.AWSUtility
import com.bridalio.utilities.LSImageUtility

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LiveStreamVH(
    view: View,
    private val context: Context,
    private val listener: View.OnClickListener,
    private val canDeleteStream: Boolean
) : RecyclerView.ViewHolder(view) {

    private val titleText: TextView = view.findViewById(R.id.tv_stream_title)
    private val postedTimeText: TextView = view.findViewById(R.id.tv_posted_time)
    private val viewsCountText: TextView = view.findViewById(R.id.tv_views_count)
    private val durationText: TextView = view.findViewById(R.id.tv_duration)
    private val thumbnail: ImageView = view.findViewById(R.id.iv_stream_thumb)
    private val likeButton: Button = view.findViewById(R.id.btn_like)
    private val commentsButton: Button = view.findViewById(R.id.btn_comments)
    private val playButton: ImageButton = view.findViewById(R.id.btn_play_stream)
    private val deleteButton: Button = view.findViewById(R.id.btn_delete_stream)
    private val groupNameText: TextView = view.findViewById(R.id.tv_group_name);

    fun populateStream(data: LiveStreamDTO) {
        this.titleText.text = data.streamTitle
        val second: Long = data.totalDuration
        // totalDuration is treated as seconds and shown as minutes and seconds. For example, 125
        // gives minute 2 and second 5, so the text reads 02:05.
        val minute: Long = second / 60 % 60
        durationText.text = String.format(Locale.getDefault(), "%02d:%02d", minute, second % 60)
        this.viewsCountText.text = data.viewersCount.toString() + " view(s)"
        this.likeButton.text = "Likes (" + data.reactionsCount.toString() + ")"
        this.commentsButton.text = "Comments (" + data.commentsCount.toString() + ")"
        groupNameText.text = data.groupName;
        val thumbnailBucket =
            LiveStreamConfigurations.getInstance(context)?.getThumbnailBucket()
        // The configured thumbnail bucket is written into the DTO, replacing any bucket it held,
        // and the URL check below reads it back from there.
        data.thumbnailBucket = thumbnailBucket!!
        // A pre-signed URL is built only when both the bucket and the key are non-empty. Otherwise,
        // or without AWS keys, the placeholder shows.
        val thumbnailUrl = if (data.thumbnailBucket?.isNotEmpty() == true && data.thumbnailKey?.isNotEmpty() == true) {
            AWSUtility.generatePreSignedUrl(
                context,
                data.thumbnailBucket!!,
                data.thumbnailKey!!
            )?.toString()
        } else null
        // With no URL the placeholder is set directly, so a reused row does not keep the thumbnail
        // of its previous stream.
        if (thumbnailUrl != null) {
            LSImageUtility.loadImageFromUrl(
                context,
                thumbnail,
                R.drawable.ic_stream_thumbnail_placeholder,
                thumbnailUrl
            )
        } else {
            thumbnail.setImageResource(R.drawable.ic_stream_thumbnail_placeholder)
        }
        bindPostedTime(data)
        bindDeleteButton(data)
        bindLikeButton(data)
        bindCommentsButton(data)
        bindPlayButton(data)
    }

    private fun bindPostedTime(dto: LiveStreamDTO) {
        // createdAt is epoch milliseconds. Both formatters use the default time zone, as does
        // DateUtils.isToday, so the today check and the shown time agree.
        val dateFormatter = SimpleDateFormat("MM/dd/yy")
        val timeFormatter = SimpleDateFormat("hh:mm a")
        val postedAt: Calendar = Calendar.getInstance()
        postedAt.timeInMillis = dto.createdAt


        val postedOnDate: String = dateFormatter.format(postedAt.time)
        val postedOnTime: String = timeFormatter.format(postedAt.time)

        val isPostedToday = DateUtils.isToday(dto.createdAt)
        // A stream created today shows only the clock time in 12-hour form with an AM or PM
        // marker, for example Posted today at 03:45 PM. Older streams show only the month, day and
        // two-digit year.
        if (isPostedToday) {
            this.postedTimeText.text = "Posted today at $postedOnTime"
        } else {
            this.postedTimeText.text = "Posted on $postedOnDate"

        }
    }

    private fun bindDeleteButton(dto: LiveStreamDTO) {
        // canDeleteStream is fixed for the holder's lifetime, so every row this holder binds
        // either shows or hides the delete button.
        if (canDeleteStream) {
            this.deleteButton.visibility = android.view.View.VISIBLE
            this.deleteButton.tag = dto
            this.deleteButton.setOnClickListener(listener)
        } else {
            this.deleteButton.visibility = android.view.View.GONE
        }
    }

    private fun bindLikeButton(dto: LiveStreamDTO) {
        this.likeButton.tag = dto
        this.likeButton.setOnClickListener(listener)
    }

    private fun bindCommentsButton(dto: LiveStreamDTO) {
        this.commentsButton.tag = dto
        this.commentsButton.setOnClickListener(listener)
    }

    private fun bindPlayButton(dto: LiveStreamDTO) {
        this.playButton.tag = dto
        this.playButton.setOnClickListener(listener)
    }
}
