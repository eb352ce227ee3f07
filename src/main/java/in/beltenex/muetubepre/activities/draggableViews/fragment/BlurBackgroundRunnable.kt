package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.radio.station.StationEntity

class BlurBackgroundRunnable(val station: StationEntity, val fragment: RadioPlayerTopFragment) :
    Runnable {
    override fun run() {
        // Loads the station image blurred into the background view
        com.bumptech.glide.b.t(App.activityRef)
            .i().y0(station.favicon)
            .a(com.bumptech.glide.q.f_2.j0(k.a.a.a.b(20, 4)))
            .g(com.bumptech.glide.load.o.j_2.c_3)
            .h().r0(object : com.bumptech.glide.q.j.c<Bitmap>() {

                override fun d(
                    resource: Bitmap,
                    transition: com.bumptech.glide.q.k.b<in Bitmap>?
                ) {
                    // The view can be gone by the time loading finishes. In that case the bitmap
                    // is dropped.
                    fragment.view?.findViewById<ImageView>(ViewIds.currentlyPlayingStationBlur)
                        ?.setImageBitmap(resource)
                }

                // Nothing is done here, so any image already shown is left unchanged.
                override fun c(drawable: Drawable?) {

                }

                override fun f(drawable: Drawable?) {

                }

            })
    }
}
