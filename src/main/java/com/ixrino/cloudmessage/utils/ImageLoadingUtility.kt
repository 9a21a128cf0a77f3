/*
 * Puts images into ImageViews through two libraries. The Glide methods take a URL or file and a
 * caller's placeholder and bind each request to the view's lifecycle. The Picasso methods skip
 * memory and network caches, so a changed image at the same path loads fresh, and show the
 * no_content drawable while loading.
 */
package com.ixrino.cloudmessage.utils

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ixrino.cloudmessage.R
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import java.io.File

object ImageLoadingUtility {


    fun loadImageWithUrl(url: String, view: ImageView, placeHolder: Int) {
        Glide.with(view)
            .load(url)
            .placeholder(placeHolder)
            .into(view)
    }

    fun loadImageWithFile(file: File, view: ImageView, placeHolder: Int) {
        Glide.with(view)
            .load(file)
            .placeholder(placeHolder)
            .into(view)
    }

    /**
     * override decodes to exactly width by height, and centerCrop fills that box and trims
     * overflow: a 400x200 source into 100x100 scales to 200x100 and loses 50 pixels each side.
     */
    fun loadImageWithUrl(url: String, width: Int, height: Int, view: ImageView, placeHolder: Int) {
        Glide.with(view)
            .load(url)
            .override(width, height)
            .placeholder(placeHolder)
            .centerCrop()
            .into(view)
    }

    fun loadImageWithFile(file: File, width: Int, height: Int, view: ImageView, placeHolder: Int) {
        Glide.with(view)
            .load(file)
            .override(width, height)
            .placeholder(placeHolder)
            .centerCrop()
            .into(view)
    }

    /**
     * fit() waits until iv is measured and resizes to its bounds; no_content also shows if loading
     * fails.
     */
    fun showProfileImage(iv: ImageView?, uri: Uri?) {
        Picasso.get().load(uri).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().error(R.drawable.no_content).placeholder(R.drawable.no_content).into(iv)
    }

    fun showImage(iv: ImageView, file: File) {
        // A missing file sets the drawable directly without starting a request.
        if (file.exists()) {
            Picasso.get().load(file).placeholder(R.drawable.no_content)
                .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                .into(iv)
        } else {
            iv.setImageResource(R.drawable.no_content)
        }
    }
}
