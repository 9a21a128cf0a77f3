package com.bridalio.customviews

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.Chronometer

/**
 * Shows the time elapsed since startTimer as MM:SS (H:MM:SS past an hour) and keeps the count
 * after stopTimer.
 */
class TimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chronometer(context, attrs) {

    private var running = false
    private var stoppedAt = base

    /**
     * Whole seconds from startTimer to now while running, or to stopTimer once stopped. 0 before
     * the first start.
     */
    val timerDuration: Long
        get() = ((if (running) SystemClock.elapsedRealtime() else stoppedAt) - base) / 1000

    fun startTimer() {
        base = SystemClock.elapsedRealtime()
        stoppedAt = base
        running = true
        start()
    }

    fun stopTimer() {
        if (running) {
            stoppedAt = SystemClock.elapsedRealtime()
            running = false
        }
        stop()
    }
}
