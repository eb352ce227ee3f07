// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): VideoPlayerFragment, the ad's video
// player. A plain stand-in: it shows a plain black view and plays (fetches) nothing.
package adsdk.core.internal.shared.videoplayer

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class VideoPlayerFragment(val url: String) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.BLACK) }
}
