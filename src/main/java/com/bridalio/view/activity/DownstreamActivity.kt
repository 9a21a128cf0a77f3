package com.bridalio.view.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.ImageButton
import androidx.core.content.res.ResourcesCompat
import com.example.livestream.R

/**
 * Drawables from one resource share state, so the grey tint goes on a mutated new copy and stays
 * off every other user. This throws when there is no constant state.
 */
private fun Drawable.mutableCopy(): Drawable =
    constantState?.newDrawable()?.mutate() ?: throw RuntimeException("Called on null Drawable!")

private fun Drawable.tintGrey(): Drawable {
    return mutableCopy().apply {
        // SRC_IN keeps the icon's alpha shape and fills it grey.
        setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
    }
}

/**
 * Method to update button enabled / disabled state
 */
internal fun updateButtonState(button: ImageButton, enabled: Boolean, srcId: Int) {
    button.isEnabled = enabled
    val src: Drawable? = ResourcesCompat.getDrawable(button.resources, srcId, null)
    val enabledBackground: Drawable? =
        ResourcesCompat.getDrawable(button.resources, R.drawable.stream_white_border_bkg, null)
    val disabledBackground: Drawable? =
        ResourcesCompat.getDrawable(button.resources, R.drawable.stream_grey_border_bkg, null)
    val finalSrc: Drawable? = if (enabled) {
        src
    } else {
        src?.tintGrey()
    }
    val finalBackground: Drawable? = if (enabled) {
        enabledBackground
    } else {
        disabledBackground
    }
    button.setImageDrawable(finalSrc)
    button.background = finalBackground
}
