/*
 * Hosts a video player fragment built from a URL taken from the launching intent, and reports ad
 * progress to a shared controller as the screen moves to and from the background. onCreate
 * installs a fragment factory that carries the URL before any fragment is created. onPause and
 * onResume then launch main-thread coroutines that read the global controller reference at the
 * moment they run.
 */
package com.draratix.android.sdk.videoplayer

import adsdk.core.internal.shared.controller.ControllerHolder
import adsdk.core.internal.shared.controller.ViewControllerReference
import adsdk.core.internal.shared.videoplayer.AdCallback
import adsdk.core.internal.shared.videoplayer.VideoPlayerFragment
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Activity that hosts the VideoPlayerFragment and reports ad progress on pause/resume */
class DraraTixVideoPlayerActivity : FragmentActivity(), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Main-dispatcher scope that backs coroutineContext, so every launch in the lifecycle
     * callbacks runs on the main thread.
     */
    private val scope = MainScope()
    private var isFirstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this extra nothing can be played, so the activity logs and closes;
        // super.onCreate is still called because a FragmentActivity must call it.
        val url = intent.getStringExtra("com.draratix.android.VIDEO_URL")
        if (url == null) {
            DraraTixLog.d("URL argument was not passed to DraraTixVideoPlayerActivity")
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        // Set before super.onCreate so that fragments restored from saved state are also built
        // through this factory with the URL.
        supportFragmentManager.fragmentFactory = AdCallback(url)

        super.onCreate(savedInstanceState)

        // A non-null savedInstanceState means the activity is being recreated; finish in that case.
        savedInstanceState?.let {
            finish()
        }

        setContentView(R.layout.draratix_video_layout)

        // Adds the player only when no fragment is already attached under its tag, so a fragment
        // restored by the framework is not added twice.
        if (supportFragmentManager.findFragmentByTag(VideoPlayerFragment::class.java.simpleName) as VideoPlayerFragment? == null) {
            val fragment = supportFragmentManager.fragmentFactory
                .instantiate(VideoPlayerFragment::class.java.classLoader!!, VideoPlayerFragment::class.java.name)

            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.draratix_video_player_parent,
                    fragment,
                    VideoPlayerFragment::class.java.simpleName
                )
                .commit()

            val videoPlayerFragment = fragment as VideoPlayerFragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Leaving the screen for good sends no BACKGROUNDED report; only a pause that a resume can
        // follow does.
        if (isFinishing) {
            return
        }

        launch {
            // If the reference, the controller or the ad controller is null, the chain skips the
            // report without error.
            val baseViewController = (ControllerHolder.controllerReference as ViewControllerReference?)?.baseViewController
            baseViewController?.adViewController()?.reportProgress(AdProgressState.BACKGROUNDED)
        }
    }

    override fun onResume() {
        super.onResume()

        // Skip the progress report on the first resume.
        if (isFirstResume) {
            isFirstResume = false
            return
        }

        launch {
            val baseViewController = (ControllerHolder.controllerReference as ViewControllerReference?)?.baseViewController
            // Resumes after a pause report INPROGRESS, pairing with the BACKGROUNDED report sent
            // from onPause.
            baseViewController?.adViewController()?.reportProgress(AdProgressState.INPROGRESS)
        }
    }
}
