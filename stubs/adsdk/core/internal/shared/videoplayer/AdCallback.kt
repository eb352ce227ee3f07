// Stand-in for the DraraTix ad SDK (a vendor SDK no registry serves): AdCallback, the FragmentFactory that
// gives the video player fragment its URL.
package adsdk.core.internal.shared.videoplayer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

class AdCallback(private val url: String) : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
        if (className == VideoPlayerFragment::class.java.name) VideoPlayerFragment(url)
        else super.instantiate(classLoader, className)
}
