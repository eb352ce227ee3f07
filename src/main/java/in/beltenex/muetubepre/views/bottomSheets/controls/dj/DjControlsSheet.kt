/*
 * Drives a two-deck player panel: a main player reached through the main activity's web view and a
 * radio player reached through the main service's radio player. The host pushes state in through
 * the public update methods, such as play icons, titles, seek position, radio time, the recording
 * animation and colours. Each of these looks views up through the nullable view, so a call made
 * before the view exists or after it is destroyed does nothing. onViewCreated wires taps to the
 * main activity and attaches local listeners for the two volume bars, the seek bar and the
 * hold-to-repeat seek buttons. Both volume levels are saved to Prefs and restored when the view is
 * created.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.controls.dj

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.ColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

import androidx.core.view.isVisible

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.tint
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.views.VerticalSeekBar
import `in`.beltenex.muetubepre.utils.toPercentageOutOf1

class DjControlsSheet : Fragment() {
    /**
     * True from the seek bar's ACTION_DOWN until ACTION_UP or ACTION_CANCEL, set by the touch
     * listener in onViewCreated; while true, updateSeekBar ignores player updates so they cannot
     * pull the thumb out from under the user's finger.
     */
    private var seeking = false

    /**
     * Merges a state array from AppConfig into the image's drawable state, so a state-list
     * drawable shows the pause image while playing and the play image otherwise.
     */
    fun updateMainPlayIcon(isPlaying: Boolean){
        val arr = if (isPlaying) { AppConfig.stateArrayPause } else { AppConfig.stateArrayPlay }
        view?.findViewById<ImageView>(ViewIds.playPauseMainDJ)?.setImageState(arr,true)
    }

    /**
     * Unlike the main deck, the radio deck shows the stop state while playing rather than pause.
     */
    fun updateRadioPlayIcon(isPlaying: Boolean){
        val arr = if (isPlaying) { AppConfig.stateArrayStop } else { AppConfig.stateArrayPlay }
        view?.findViewById<ImageView>(ViewIds.playPauseRadioDJ)?.setImageState(arr,true)
    }

    /**
     * Recolours every layer of the recording animation, red while active and grey while idle, and
     * either plays it or pauses it.
     */
    fun setRecordingAnimation(bool: Boolean){
        if(bool){
            val c = App.AppContext.resources.getColour(R.color.colorRed)
            val filter = SimpleColorFilter(c)
            // The Lottie "**" key path matches every layer at any depth, so the colour filter
            // covers the whole animation.
            val keyPath = KeyPath("**")
            val callback = LottieValueCallback<ColorFilter>(filter)
            view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationViewDJ)?.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
            view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationViewDJ)?.playAnimation()
        } else {
            val c = App.AppContext.resources.getColour(R.color.colorGrey)
            val filter = SimpleColorFilter(c)
            val keyPath = KeyPath("**")
            val callback = LottieValueCallback<ColorFilter>(filter)
            view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationViewDJ)?.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
            view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationViewDJ)?.pauseAnimation()
            // Rewinding to frame 0 after pausing leaves the idle animation on its first frame
            // rather than wherever it stopped.
            view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationViewDJ)?.frame=0
        }
    }

    /**
     * The text of value is never shown; it only decides between blank fields (null or empty value,
     * or no current station) and "∞" in both fields, since a live station has no fixed position or
     * length.
     */
    fun updateRadioTime(value: String?){
        if(value.isNullOrEmpty()
            || (App.mainActivity?.getMainService()?.getCurrentStation() == null )){
            view?.findViewById<TextView>(ViewIds.timeTextViewCurrentRadio)?.text = ""
            view?.findViewById<TextView>(ViewIds.timeTextViewTotalRadio)?.text = ""
        } else {
            view?.findViewById<TextView>(ViewIds.timeTextViewCurrentRadio)?.text = "∞"
            view?.findViewById<TextView>(ViewIds.timeTextViewTotalRadio)?.text = "∞"
        }
    }

    fun setMainTitle(videoName: String, playlistTitle: String){
        view?.findViewById<TextView>(ViewIds.videoTitleMain)?.text = videoName
    }

    fun setRadioTitle(title: String){
        view?.findViewById<TextView>(ViewIds.videoTitleRadioDJ)?.text = title
    }

    /**
     * Sets max before progress so that a new progress larger than the old max is not clamped to
     * it.
     */
    fun updateSeekBar(value: Int, max: Int){
        if(!seeking){
            view?.findViewById<SeekBar>(ViewIds.seekBar)?.max = max
            view?.findViewById<SeekBar>(ViewIds.seekBar)?.progress = value
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bottom_controls_dj_player_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val main = App.mainActivity
        // The main activity is registered as the click and long-click handler for these views, so
        // it must implement both listener interfaces; when it is null, no taps are wired.
        main?.run {
            requireView().findViewById<TextView>(ViewIds.videoTitleMain)
                ?.setOnClickListener(main)
            requireView().findViewById<TextView>(ViewIds.videoTitleMain)
                ?.setOnLongClickListener(main)
            requireView().findViewById<ImageView>(ViewIds.playPauseMainDJ)
                ?.setOnClickListener(main)

            // Under the boolean preference er04fjq (default true), the radio deck's controls get
            // handlers; otherwise only the enable button does, matching the visibility set at the
            // end of this method.
            if(Prefs.getBoolean(App.AppContext,"er04fjq",true)){
                requireView().findViewById<LottieAnimationView>(ViewIds.recordingAnimationViewDJ)
                    ?.setOnClickListener(main)
                requireView().findViewById<TextView>(ViewIds.videoTitleRadioDJ)
                    ?.setOnClickListener(main)
                requireView().findViewById<TextView>(ViewIds.videoTitleRadioDJ)
                    ?.setOnLongClickListener(main)
                requireView().findViewById<ImageView>(ViewIds.playPauseRadioDJ)
                    ?.setOnClickListener(main)
                requireView().findViewById<ImageButton>(ViewIds.shuffleRadioDJ)
                    ?.setOnClickListener(main)
            } else {
                requireView().findViewById<Button>(ViewIds.enableRadioButtonDJ)
                    ?.setOnClickListener(main)
            }
        }

        val volumeMainBar = requireView().findViewById<VerticalSeekBar>(ViewIds.djMainPlayerVolumeSeekBar)
        volumeMainBar?.progressDrawable?.let{ it.tint(App.AppContext.resources.getColour(R.color.colorRed))}
        volumeMainBar?.thumb?.let{ it.tint(App.AppContext.resources.getColour(R.color.colorRed))}
        // The saved level is restored before the listener is attached, so the restore neither
        // writes the preference back nor pushes a volume to the web view.
        volumeMainBar?.progress = Prefs.getInt(App.AppContext,"djmpv3",100)
        // Fires for every progress change, including the max and min buttons below, so saving and
        // applying the volume happen here only.
        volumeMainBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                Prefs.put(App.AppContext,"djmpv3",progress)
                App.mainActivity?.getMainWebView()?.setMainVolume(progress)
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })

        // Setting progress programmatically still triggers onProgressChanged, so this one
        // assignment saves the level and sets the player volume.
        requireView().findViewById<ImageButton>(ViewIds.volMaxMain)?.setOnClickListener{ view: View ->
            requireView().findViewById<VerticalSeekBar>(ViewIds.djMainPlayerVolumeSeekBar)?.progress = requireView().findViewById<VerticalSeekBar>(ViewIds.djMainPlayerVolumeSeekBar)!!.max
        }
        requireView().findViewById<ImageButton>(ViewIds.volMinMain)?.setOnClickListener{ view: View ->
            requireView().findViewById<VerticalSeekBar>(ViewIds.djMainPlayerVolumeSeekBar)?.progress = 0
        }

        val volumeRadioBar = requireView().findViewById<VerticalSeekBar>(ViewIds.djRadioPlayerVolumeSeekBar)
        // As with the main bar, the restore happens before the listener is attached at the end of
        // this group and so has no side effects.
        volumeRadioBar?.progress = Prefs.getInt(App.AppContext,"djrpv3",100)

        requireView().findViewById<VerticalSeekBar>(ViewIds.djRadioPlayerVolumeSeekBar)?.progressDrawable?.let{ it.tint(App.AppContext.resources.getColour(R.color.colorRed))}
        requireView().findViewById<VerticalSeekBar>(ViewIds.djRadioPlayerVolumeSeekBar)?.thumb?.let{ it.tint(App.AppContext.resources.getColour(R.color.colorRed))}
        requireView().findViewById<VerticalSeekBar>(ViewIds.djRadioPlayerVolumeSeekBar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                Prefs.put(App.AppContext,"djrpv3",progress)
                // Progress passes through toPercentageOutOf1(100) before reaching the radio
                // player's setVolume, which the main deck does not do.
                App.mainActivity?.getMainService()?.getRadioPlayer()?.setVolume(progress.toPercentageOutOf1(100))
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })

        requireView().findViewById<ImageButton>(ViewIds.volMaxRadio)?.setOnClickListener{ view: View ->
            requireView().findViewById<VerticalSeekBar>(ViewIds.djRadioPlayerVolumeSeekBar)?.progress = requireView().findViewById<VerticalSeekBar>(ViewIds.djRadioPlayerVolumeSeekBar)!!.max
        }
        requireView().findViewById<ImageButton>(ViewIds.volMinRadio)?.setOnClickListener{ view: View ->
            requireView().findViewById<VerticalSeekBar>(ViewIds.djRadioPlayerVolumeSeekBar)?.progress = 0
        }

        // Progress and max are in seconds; for example progress 125 with max 3725 shows "02:05"
        // and "1:02:05", because formatElapsedTime drops the hour field under one hour.
        requireView().findViewById<SeekBar>(ViewIds.seekBar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                requireView().findViewById<TextView>(ViewIds.timeTextViewCurrent)?.text = DateUtils.formatElapsedTime(progress.toLong())
                requireView().findViewById<TextView>(ViewIds.timeTextViewTotal)?.text = DateUtils.formatElapsedTime(seek.max.toLong())
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            // The player is told to seek only once the drag ends, using the final progress as a
            // seconds string, rather than on every intermediate change.
            override fun onStopTrackingTouch(seek: SeekBar) {
                App.mainActivity?.getMainWebView()?.skipToSeconds(seek.progress.toString())
            }
        })
        // This listener returns false for every event, so the radio seek bar's own touch handling
        // still runs.
        requireView().findViewById<SeekBar>(ViewIds.seekBarRadio)?.setOnTouchListener(NoOpTouchListener)
        // Tracks touch state for the seeking flag; returning false lets the SeekBar still process
        // the same events and drive the change listener above.
        requireView().findViewById<SeekBar>(ViewIds.seekBar)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_DOWN)
                    seeking = true
                else if (event!!.action == MotionEvent.ACTION_UP)
                    seeking = false
                else if (event!!.action == MotionEvent.ACTION_CANCEL )
                    seeking = false

                return false
            }
        })

        // Must run after the view exists, because it reads the fast-seek buttons through
        // requireView.
        initFastSeekButtons()

        val activity = App.AppContext
        // Starts the recording animation in the same grey that setRecordingAnimation(false)
        // applies, so it looks idle before any recording call.
        val greyF = SimpleColorFilter(activity.resources.getColour(R.color.colorGrey))
        val kp = KeyPath("**")
        val cb = LottieValueCallback<ColorFilter>(greyF)
        requireView().findViewById<LottieAnimationView>(ViewIds.recordingAnimationViewDJ)?.addValueCallback(kp,
            LottieProperty.COLOR_FILTER, cb)
        // The enable-radio button shows only when er04fjq is false, which is the branch above
        // where it gets its click handler.
        requireView().findViewById<Button>(ViewIds.enableRadioButtonDJ)?.let { it.isVisible = !Prefs.getBoolean(App.AppContext,"er04fjq",true) }
    }

    // A short tap seeks once; holding a button repeats the seek every 300 ms after an 800 ms delay.
    @SuppressLint("ClickableViewAccessibility")
    fun initFastSeekButtons() {
        // A handler owned by this method, so removeCallbacksAndMessages(null) below clears only
        // the repeat runnables posted here, and they run on the main thread.
        val handler = Handler(Looper.getMainLooper())
        // startTime and removeTheCallbacks are shared by both buttons' listeners; they are reset
        // on every ACTION_DOWN, so only the latest press counts.
        var startTime = System.currentTimeMillis()
        var removeTheCallbacks = false
        // Reposts itself, so once started it keeps seeking forward every 300 ms until the handler
        // is cleared.
        val runnableF = object : Runnable {
            override fun run() {
                App.mainActivity?.getMainWebView()?.fastForwardOrRewind(true)
                handler.postDelayed(this, 300)
            }
        }
        val runnableR = object : Runnable {
            override fun run() {
                App.mainActivity?.getMainWebView()?.fastForwardOrRewind(false)
                handler.postDelayed(this, 300)
            }
        }
        // Bounds in parent coordinates; ACTION_DOWN recomputes them, so the values taken here
        // matter only until the first press.
        var rectBounds = Rect(
            requireView().findViewById<ImageButton>(ViewIds.fastForwardMain).left,
            requireView().findViewById<ImageButton>(ViewIds.fastForwardMain).top,
            requireView().findViewById<ImageButton>(ViewIds.fastForwardMain).right,
            requireView().findViewById<ImageButton>(ViewIds.fastForwardMain).bottom
        )
        requireView().findViewById<ImageButton>(ViewIds.fastForwardMain)?.setOnTouchListener { view, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN -> {
                    removeTheCallbacks = false
                    with (view) {
                        // left, top, right and bottom are relative to the parent, which is why
                        // ACTION_MOVE offsets the touch point by view.left and view.top.
                        rectBounds = Rect(left, top, right, bottom)
                    }
                    startTime = System.currentTimeMillis()
                    // The repeat starts only if the finger stays down for 800 ms; an earlier
                    // release clears it in the branch below.
                    handler.postDelayed(runnableF, 800)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // A release at 500 ms gives a single seek with argument 3 plus a bounce
                    // animation. A 1.5 s hold instead repeats at 800, 1100 and 1400 ms, and then
                    // skips the single seek because more than 795 ms have passed.
                    if (!removeTheCallbacks && (System.currentTimeMillis() - startTime <= 795)) {
                        App.mainActivity?.getMainWebView()?.fastForwardOrRewind(true, 3)
                        view.startAnimation(App.mainActivity?.getBounceAnim())
                    }
                    // Clears any pending or repeating runnable for both directions, since they
                    // share one handler.
                    handler.removeCallbacksAndMessages(null)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Sliding off the button stops the repeat and marks the press, so lifting the
                    // finger later does not also fire the single-tap seek.
                    if(!rectBounds.contains(view.left + event.x.toInt(), view.top + event.y.toInt())){
                        handler.removeCallbacksAndMessages(null)
                        removeTheCallbacks = true
                    }
                }

            }
            // Not consuming the event lets the button keep its normal pressed-state and click
            // handling.
            false
        }
        var rewindRectBounds = Rect(
            requireView().findViewById<ImageButton>(ViewIds.fastRewindMain).left,
            requireView().findViewById<ImageButton>(ViewIds.fastRewindMain).top,
            requireView().findViewById<ImageButton>(ViewIds.fastRewindMain).right,
            requireView().findViewById<ImageButton>(ViewIds.fastRewindMain).bottom
        )
        // Mirrors the fast-forward listener with runnableR and a backward direction, sharing the
        // same handler, start time and cancel flag.
        requireView().findViewById<ImageButton>(ViewIds.fastRewindMain)?.setOnTouchListener { view, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN -> {
                    removeTheCallbacks = false
                    with (view) {
                        rewindRectBounds = Rect(left, top, right, bottom)
                    }
                    startTime = System.currentTimeMillis()
                    handler.postDelayed(runnableR, 800)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (!removeTheCallbacks && (System.currentTimeMillis() - startTime <= 795)) {
                        App.mainActivity?.getMainWebView()?.fastForwardOrRewind(false, 3)
                        view.startAnimation(App.mainActivity?.getBounceAnim())
                    }
                    handler.removeCallbacksAndMessages(null)
                }
                MotionEvent.ACTION_MOVE -> {
                    if(!rewindRectBounds.contains(view.left + event.x.toInt(), view.top + event.y.toInt())){
                        handler.removeCallbacksAndMessages(null)
                        removeTheCallbacks = true
                    }
                }
            }
            false
        }



    }

    /**
     * Progress is zeroed before max, so neither value is ever left above a smaller max, and both
     * time labels are blanked rather than showing "00:00".
     */
    fun resetSeekBar() {
        view?.findViewById<SeekBar>(ViewIds.seekBar)?.progress = 0
        view?.findViewById<SeekBar>(ViewIds.seekBar)?.max = 0
        view?.findViewById<TextView>(ViewIds.timeTextViewCurrent)?.text = ""
        view?.findViewById<TextView>(ViewIds.timeTextViewTotal)?.text = ""
    }

    /**
     * textColour is applied as text colour, icon colour filter or seek bar progress tint across
     * both decks; backgroundColour goes only to the bottomButtons container.
     */
    fun applyColors(textColour: Int, backgroundColour: Int){
        view?.findViewById<View>(ViewIds.bottomButtons)
            ?.setBackgroundColor(backgroundColour)
        view?.findViewById<TextView>(ViewIds.videoTitleMain)
            ?.setTextColor(textColour)
        view?.findViewById<TextView>(ViewIds.timeTextViewCurrent)
            ?.setTextColor(textColour)
        view?.findViewById<TextView>(ViewIds.timeTextViewTotal)
            ?.setTextColor(textColour)
        view?.findViewById<SeekBar>(ViewIds.seekBar)
            ?.progressTintList = ColorStateList.valueOf(textColour)
        view?.findViewById<ImageButton>(ViewIds.fastRewindMain)
            ?.setColorFilter(textColour)
        view?.findViewById<ImageButton>(ViewIds.fastForwardMain)
            ?.setColorFilter(textColour)
        view?.findViewById<ImageView>(ViewIds.playPauseMainDJ)
            ?.setColorFilter(textColour)
        view?.findViewById<ImageButton>(ViewIds.volMaxMain)
            ?.setColorFilter(textColour)
        view?.findViewById<ImageButton>(ViewIds.volMinMain)
            ?.setColorFilter(textColour)
        view?.findViewById<ImageButton>(ViewIds.shuffleRadioDJ)
            ?.setColorFilter(textColour)

        view?.findViewById<TextView>(ViewIds.videoTitleRadioDJ)
            ?.setTextColor(textColour)
        view?.findViewById<ImageView>(ViewIds.playPauseRadioDJ)
            ?.setColorFilter(textColour)
        view?.findViewById<ImageButton>(ViewIds.volMaxRadio)
            ?.setColorFilter(textColour)
        view?.findViewById<ImageButton>(ViewIds.volMinRadio)
            ?.setColorFilter(textColour)
        view?.findViewById<TextView>(ViewIds.timeTextViewCurrentRadio)
            ?.setTextColor(textColour)
        view?.findViewById<TextView>(ViewIds.timeTextViewTotalRadio)
            ?.setTextColor(textColour)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns false for every event, so it never consumes a touch on the view it is attached to.
     */
    private object NoOpTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action != MotionEvent.ACTION_UP) {
                event.action
            }
            return false
        }
    }
}
