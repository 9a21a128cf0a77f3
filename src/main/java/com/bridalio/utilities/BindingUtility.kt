/*
 * A data-binding adapter: setting loadIBOImage on an ImageView in a layout loads that IBO's
 * profile image from S3, shows the user placeholder meanwhile, and skips an empty id.
 */
package com.bridalio.utilities

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.example.livestream.R

@BindingAdapter("loadIBOImage")
fun loadIBOImage(destination: ImageView, iboID: String) {
    if (iboID.isNotEmpty())
        LSImageUtility.loadStaticProfileImageFromS3(
            destination.context, destination, R.drawable.ic_user_thumb_place_holder, iboID
        )
}
