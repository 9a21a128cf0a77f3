/*
 * Binds one followed-user row and uses the user's live-stream data to decide which action buttons
 * it shows. populateDate fills the text and thumbnail. The stream and mute buttons both call
 * isStreamLive, which needs the live flag set and an update time within twenty seconds of now.
 * Each clickable view carries the bound FollowingDTO in its tag, so the shared click listener and
 * the mute listener can tell which user was tapped. Because holders are reused, the mute callbacks
 * compare the button's tag with their own dto before changing the icon.
 */
package com.bridalio.view.viewholder

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.github.abdularis.civ.CircleImageView
import com.instacart.library.truetime.TrueTime
import com.bridalio.listener.MuteUnMuteClickListener
import com.bridalio.listener.MuteUnMuteResponseListener
import com.bridalio.model.followings.FollowingDTO
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.utilities.LSImageUtility

class FollowingVH(
    private val rootView: View,
    private val clickListener: View.OnClickListener,
    private val muteUnMuteClickListener: MuteUnMuteClickListener,
    private val context: Context
) : RecyclerView.ViewHolder(rootView) {

   private val nameText: TextView = rootView.findViewById(R.id.following_list_item_name_tv)
    private val idText: TextView = rootView.findViewById(R.id.following_list_item_id_tv)
    private val thumbnail: CircleImageView = rootView.findViewById(R.id.following_list_item_thumb)
    private val toggleButton: Button = rootView.findViewById(R.id.following_toggle_btn)
    private val viewStreamButton: Button = rootView.findViewById(R.id.view_stream_btn)
    private val muteButton: Button = rootView.findViewById(R.id.mute_unmute_stream_btn)

    fun getView(): View {
        return rootView
    }

    fun populateDate(dto: FollowingDTO) {
        nameText.text = dto.fullName
        idText.text = dto.userId
        idText.visibility = android.view.View.GONE
        toggleButton.tag = dto
        toggleButton.setOnClickListener(clickListener)
        updateViewStreamButton(dto)
        updateMuteButton(dto)
        bindClickListeners(dto)
        LSImageUtility.loadImageFromUrl(
            context,
            thumbnail,
            R.drawable.ic_user_thumb_place_holder,
            dto.thumbnailURL
        )
        // A recently streamed user gets a red ring of width 5. Otherwise the width drops to zero,
        // which also clears any ring left by an earlier binding of this reused holder.
        if (dto.isRecentlyStreamed) {
            thumbnail.setStrokeColor(Color.RED)
            thumbnail.setStrokeWidth(5F)
        } else {
            thumbnail.setStrokeColor(Color.WHITE)
            thumbnail.setStrokeWidth(0F)
        }
    }

    private fun updateViewStreamButton(dto: FollowingDTO) {
        if (isStreamLive(dto)) {
            viewStreamButton.visibility = android.view.View.VISIBLE
            viewStreamButton.tag = dto
            viewStreamButton.setOnClickListener(clickListener)
        } else {
            viewStreamButton.visibility = android.view.View.GONE
        }
    }

    // Uses the device clock when TrueTime cannot provide the current time.
    private fun isWithinTwentySeconds(timestamp: Long): Boolean {
        var currentTimestamp: Long
        try {
            currentTimestamp = TrueTime.now().time
        } catch (e: IllegalStateException) {
            currentTimestamp = System.currentTimeMillis()
        }
        // A timestamp ahead of the clock gives a negative difference and so counts as recent. For
        // example, now 100000 and timestamp 85000 give 15000, which is under 20000, so the result
        // is true.
        val difference = currentTimestamp - timestamp
        val twentySecondsInMillis = 20 * 1000.toLong()
        return difference < twentySecondsInMillis
    }

    private fun updateMuteButton(dto: FollowingDTO) {
        if (isStreamLive(dto)) {
            // While the stream is live the mute control is hidden. Otherwise its icon follows
            // notificationStatus: true shows the mute icon and false shows the unmute icon.
            muteButton.visibility = android.view.View.GONE
        } else {
            muteButton.visibility = android.view.View.VISIBLE
            if (dto.notificationStatus) {
                muteButton.setBackgroundResource(R.drawable.ic_mute_user)
            } else {
                muteButton.setBackgroundResource(R.drawable.ic_unmute_user)
            }
        }
        muteButton.tag = dto
        // The tag is set at bind and again at click time, so the click handler always gets the dto
        // of the latest binding.
        muteButton.setOnClickListener { view ->
            muteButton.tag = dto
            muteUnMuteClickListener.onMuteUnMuteButtonClick(
                muteButton,
                object : MuteUnMuteResponseListener {
                    // The dto is updated even if the holder has since been rebound, so the model
                    // stays current. The icon changes only when the button still carries this same
                    // dto instance.
                    override fun onMuteOperationSuccess() {
                        dto.notificationStatus = false
                        if (muteButton.tag === dto) {
                            muteButton.setBackgroundResource(R.drawable.ic_unmute_user)
                        }
                    }

                    override fun onUnMuteOperationSuccess() {
                        dto.notificationStatus = true
                        if (muteButton.tag === dto) {
                            muteButton.setBackgroundResource(R.drawable.ic_mute_user)
                        }
                    }
                })
        }
    }

    private fun bindClickListeners(dto: FollowingDTO) {
        thumbnail.tag = dto
        rootView.tag = dto
        // Taps on the thumbnail and on the whole row both reach the shared listener with the
        // tapped view, whose tag holds the dto.
        thumbnail.setOnClickListener { view ->
            clickListener.onClick(thumbnail)
        }
        rootView.setOnClickListener { view -> clickListener.onClick(rootView) }
    }

    // A followed stream counts as live only if its last update is recent.
    private fun isStreamLive(dto: FollowingDTO): Boolean {
        val liveUser: LiveUserDTO? = dto.liveUser
        if (liveUser != null && dto.isFollowingStream()) {
            val isLive = liveUser.isLive
            val updateAt = liveUser.updatedAt
            // isLive must equal 1 after toInt and updatedAt must be set; any null or other value
            // means not live, and the clock is never consulted.
            if (isLive != null && isLive.toInt() == 1 && updateAt != null) {
                return isWithinTwentySeconds(updateAt)
            }
        }
        return false
    }
}
