/*
 * Loads a station's favicon through Glide as a bitmap, blurs it with BlurTransformation (radius
 * 20, sampling 4) and puts the result into the fragment's blur image view. The fragment posts it
 * to the UI thread as a Runnable. The request is bound to App.activityRef rather than to the
 * fragment, and the disk cache keeps both the source and the transformed image.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.radio.station.StationEntity

/**
 * Holds the station to show and the fragment whose view receives the image, and keeps no other
 * state.
 */
class BlurBackgroundRunnable(val station: StationEntity, val fragment: RadioPlayerTopFragment) :
    Runnable {
    override fun run() {
        // Loads the station image blurred into the background view
        com.bumptech.glide.Glide.with(App.activityRef)
            .asBitmap().load(station.favicon)
            .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(20, 4)))
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .dontAnimate().into(object : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                ) {
                    // The fragment's view is null once its view is gone, so a result that arrives
                    // late is dropped instead of being set on a detached layout.
                    fragment.view?.findViewById<ImageView>(ViewIds.currentlyPlayingStationBlur)
                        ?.setImageBitmap(resource)
                }

                // Nothing to release, since the bitmap is never kept beyond the ImageView.
                override fun onLoadCleared(drawable: Drawable?) {

                }

                // A failed load leaves whatever background is already showing.
                override fun onLoadFailed(drawable: Drawable?) {

                }

            })
    }
}
