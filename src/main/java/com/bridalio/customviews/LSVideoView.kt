package com.bridalio.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * VideoView that tells a listener each time playback is started or paused, whether by the media
 * controller or by code.
 */
class LSVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    interface PlayerActionListener {
        fun onPlay()
        fun onPause()
    }

    private var playPauseListener: PlayerActionListener? = null

    fun setPlayPauseListener(listener: PlayerActionListener?) {
        playPauseListener = listener
    }

    override fun start() {
        super.start()
        playPauseListener?.onPlay()
    }

    override fun pause() {
        super.pause()
        playPauseListener?.onPause()
    }
}
