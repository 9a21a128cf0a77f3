/*
 * Parses an HTML string into styled text, using FROM_HTML_MODE_LEGACY on Android 7.0 and later and
 * the single-argument fromHtml before that.
 */
package com.bridalio.utilities

import android.os.Build
import android.text.Html
import android.text.Spanned

object LSTextUtility {

    fun formatTextFromHTML(text: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }
}
