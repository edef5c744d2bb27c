/*
 * Builds a Universal Image Loader configuration whose default display options cache images in
 * memory and on disk, and offers a static call that shows a uri in an ImageView. loadImage goes
 * through the shared ImageLoader instance, so the caching set by build applies to it only once
 * that configuration has been passed to the loader's init. While a load runs, the optional
 * progress bar is shown, and it is hidden again on success or failure.
 */
package com.jallemex.darkmessage.utils

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

//Universal Image Loader configuration of the app, and its single image display call.
class ImageLoaderConfig(private val context: Context) {

    /**
     * Each call creates a new configuration, and both caches apply to every display that passes no
     * options of its own, as loadImage does.
     */
    fun build(): ImageLoaderConfiguration {
        val options = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build()
        return ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build()
    }

    companion object {
        //Shows the image of uri in imageView; progressBar, if any, is visible while it loads.
        fun loadImage(uri: String?, imageView: ImageView, progressBar: ProgressBar?) {
            // When progressBar is null, every ?. call below does nothing, and only the image is
            // shown.
            ImageLoader.getInstance().displayImage(uri, imageView, object : SimpleImageLoadingListener() {
                override fun onLoadingStarted(imageUri: String?, view: View?) {
                    progressBar?.visibility = View.VISIBLE
                }

                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    progressBar?.visibility = View.GONE
                }

                // Failure hides the bar just as success does, and nothing here reports the
                // failReason.
                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                    progressBar?.visibility = View.GONE
                }
            })
        }
    }
}
