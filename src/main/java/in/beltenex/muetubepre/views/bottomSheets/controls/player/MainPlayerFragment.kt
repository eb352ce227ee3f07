/*
 * Drives the main player's bottom-sheet controls. Setters called from elsewhere push playback
 * state (title, progress, play/pause, repeat, shuffle, colours, up-next) into views that are
 * looked up by ViewIds on each call, and the null-safe lookups skip that view work while the
 * fragment has no view. User input flows the other way: most taps and long taps go straight to
 * App.mainActivity as the listener, the seek bar seeks the web player only on release, and the
 * next and previous buttons tell a quick tap from a held press. Repeat state is kept both in the
 * repeat button's alpha and in the "irlo3" preference, and toggleRepeat reads the alpha back to
 * decide which way to flip.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.controls.player

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import `in`.beltenex.muetubepre.views.webViews.ActivityY5Task

class MainPlayerFragment : Fragment() {

    /**
     * True from the seek bar's ACTION_DOWN until its ACTION_UP or ACTION_CANCEL. While it is set,
     * updateProgress drops playback updates so they do not pull the thumb away from the user's
     * finger.
     */
    private var seeking = false

    /**
     * textColor tints every icon and label, and tints the seek bar's progress only. bgColor
     * reaches only the bottom buttons container, so the rest of the view keeps its own background.
     */
    fun setColors(textColor: Int, bgColor: Int) {
        // Set background color of the bottom buttons container
        view?.findViewById<ConstraintLayout>(ViewIds.bottomButtons)?.setBackgroundColor(bgColor)

        view?.findViewById<ImageButton>(ViewIds.pipMode)?.setColorFilter(textColor)

        view?.findViewById<ImageButton>(ViewIds.fullscreen)?.setColorFilter(textColor)
        view?.findViewById<TextView>(ViewIds.videoTitle)?.setTextColor(textColor)
        view?.findViewById<TextView>(ViewIds.timeTextViewCurrent)?.setTextColor(textColor)
        view?.findViewById<TextView>(ViewIds.timeTextViewTotal)?.setTextColor(textColor)
        view?.findViewById<TextView>(ViewIds.upNextTextView)?.setTextColor(textColor)

        view?.findViewById<ImageView>(ViewIds.settingsImageView)?.setColorFilter(textColor)
        view?.findViewById<ImageView>(ViewIds.lyricsImageView)?.setColorFilter(textColor)

        view?.findViewById<SeekBar>(ViewIds.seekBar)?.progressTintList = ColorStateList.valueOf(textColor)

        view?.findViewById<ImageButton>(ViewIds.addToPlaylist)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.shuffle)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.previous)?.setColorFilter(textColor)
        view?.findViewById<ImageView>(ViewIds.play_pause_main)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.next)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.repeat)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.download)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.like)?.setColorFilter(textColor)
    }

    /**
     * Only the selected flag changes here; the image shown for each state depends on how the
     * button's drawable responds to it.
     */
    fun setFullscreenSelected(selected: Boolean) {
        view?.findViewById<ImageButton>(ViewIds.fullscreen)?.isSelected = selected
    }

    /**
     * setImageState with merge true adds the chosen state array to the view's own drawable state.
     * While playing, the pause states are applied, and otherwise the play states.
     */
    fun setPlayPauseState(isPlaying: Boolean) {
        val states = if (isPlaying) AppConfig.stateArrayPause else AppConfig.stateArrayPlay
        view?.findViewById<ImageView>(ViewIds.play_pause_main)?.setImageState(states, true)
    }

    /**
     * The line is shown only when all four checks pass: a non-empty title, a main activity, its
     * web view, and a loaded video id. In every other case it is emptied, hidden and given the
     * transparent grey background.
     */
    fun setUpNextText(nextTitle: String?) {
        val activity = App.mainActivity
        val webView = activity?.mainWebView
        if (!nextTitle.isNullOrEmpty() && activity != null && webView != null && webView.hasVideoId()) {
            val outValue = TypedValue()
            // Resolving with resolveRefs true gives the resourceId of the theme's
            // selectableItemBackground, so the visible up-next line shows the standard touch
            // feedback.
            App.mainActivity?.theme?.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            view?.findViewById<TextView>(ViewIds.upNextTextView)?.setBackgroundResource(outValue.resourceId)
            view?.findViewById<TextView>(ViewIds.upNextTextView)?.text = String.formatNew(App.getLanguageContext().getString(R.string.up_next), nextTitle)
            view?.findViewById<TextView>(ViewIds.upNextTextView)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(ViewIds.upNextTextView)?.text = ""
            view?.findViewById<TextView>(ViewIds.upNextTextView)?.visibility = View.GONE
            view?.findViewById<TextView>(ViewIds.upNextTextView)?.setBackgroundColor(App.AppContext.resources.getColour(R.color.transparentVideoGrey))
        }
        // Focus and click depend only on nextTitle, not on the web view checks above.
        view?.findViewById<TextView>(ViewIds.upNextTextView)?.isFocusable = !nextTitle.isNullOrEmpty()
        view?.findViewById<TextView>(ViewIds.upNextTextView)?.isClickable = !nextTitle.isNullOrEmpty()
    }

    /**
     * The main activity serves as both click and long-click listener for these controls, so it
     * must tell them apart by view id. If App.mainActivity is null at this point, none of these
     * listeners are set. Next and previous are not bound here because setupHoldListeners handles
     * their touches itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickListeners() {
        val rootListener = App.mainActivity
        rootListener?.let { l ->
            view?.findViewById<ImageButton>(ViewIds.addToPlaylist)?.setOnClickListener(l)
            view?.findViewById<ImageButton>(ViewIds.addToPlaylist)?.setOnLongClickListener(l)
            view?.findViewById<ImageButton>(ViewIds.pipMode)?.setOnClickListener(l)
            view?.findViewById<ImageButton>(ViewIds.pipMode)?.setOnLongClickListener(l)
            view?.findViewById<ImageButton>(ViewIds.fullscreen)?.setOnClickListener(l)
            view?.findViewById<ImageView>(ViewIds.play_pause_main)?.setOnClickListener(l)
            view?.findViewById<ImageButton>(ViewIds.repeat)?.setOnClickListener(l)
            view?.findViewById<ImageButton>(ViewIds.shuffle)?.setOnClickListener(l)
            view?.findViewById<TextView>(ViewIds.videoTitle)?.setOnClickListener(l)
            view?.findViewById<TextView>(ViewIds.videoTitle)?.setOnLongClickListener(l)
            view?.findViewById<TextView>(ViewIds.upNextTextView)?.setOnClickListener(l)
            view?.findViewById<ImageView>(ViewIds.settingsImageView)?.setOnClickListener(l)
            view?.findViewById<ImageView>(ViewIds.mobileDesktop)?.setOnClickListener(l)
            view?.findViewById<ImageView>(ViewIds.lyricsImageView)?.setOnClickListener(l)
        }

        view?.findViewById<SeekBar>(ViewIds.seekBar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // This fires for both user drags and programmatic changes, so the labels follow
            // updateProgress too. Values are treated as seconds, so a progress of 3725 shows as
            // 1:02:05.
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                view?.findViewById<TextView>(ViewIds.timeTextViewCurrent)?.text = android.text.format.DateUtils.formatElapsedTime(progress.toLong())
                view?.findViewById<TextView>(ViewIds.timeTextViewTotal)?.text = android.text.format.DateUtils.formatElapsedTime(seekbar.max.toLong())
            }
            override fun onStartTrackingTouch(seekbar: SeekBar) {}
            // The web player seeks only once, on release, with the progress passed as a seconds
            // string; dragging alone only updates the labels.
            override fun onStopTrackingTouch(seekbar: SeekBar) {
                App.mainActivity?.mainWebView?.skipToSeconds(seekbar.progress.toString())
            }
        })

        // Returning false leaves the touch to the SeekBar's own handling; this listener only
        // maintains the seeking flag.
        view?.findViewById<SeekBar>(ViewIds.seekBar)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    seeking = true
                } else if (event.action == MotionEvent.ACTION_UP) {
                    seeking = false
                } else if (event.action == MotionEvent.ACTION_CANCEL) {
                    seeking = false
                }
                return false
            }
        })
    }

    /**
     * Shows either the download button or the like button, never both. Download wins when
     * App.isStandard() is true or buttonColor is set. The swap, the listener binding and the
     * resumePlaylistVideo call run only when the wanted button is not already visible, so repeated
     * calls with the same outcome do nothing. Nothing happens while App.mainActivity is null.
     */
    fun updateLikeDownload(buttonColor: Boolean) {
        val rootListener = App.mainActivity
        if (rootListener != null) {
            if (App.isStandard() || buttonColor) {
                if (view?.findViewById<ImageButton>(ViewIds.download)?.visibility != View.VISIBLE) {
                    view?.findViewById<ImageButton>(ViewIds.like)?.visibility = View.GONE
                    view?.findViewById<ImageButton>(ViewIds.download)?.visibility = View.VISIBLE
                    view?.findViewById<ImageButton>(ViewIds.download)?.setOnClickListener(rootListener)
                    view?.findViewById<ImageButton>(ViewIds.download)?.setOnLongClickListener(rootListener)
                    App.mainActivity?.resumePlaylistVideo(true)
                }
            } else {
                if (view?.findViewById<ImageButton>(ViewIds.like)?.visibility != View.VISIBLE) {
                    view?.findViewById<ImageButton>(ViewIds.download)?.visibility = View.GONE
                    view?.findViewById<ImageButton>(ViewIds.like)?.visibility = View.VISIBLE
                    view?.findViewById<ImageButton>(ViewIds.like)?.setOnClickListener(rootListener)
                }
            }
        }
    }

    /**
     * Shuffle has no separate state here; full opacity means on and 0.4 means off.
     */
    fun setShuffleEnabled(enabled: Boolean) {
        view?.findViewById<ImageButton>(ViewIds.shuffle)?.alpha = if (enabled) 1.0f else 0.4f
    }

    /**
     * With repeatAll true the button shows the repeat-one icon at full alpha, and otherwise the
     * plain repeat icon at 0.4. toggleRepeat compares the alpha with exactly 0.4f, so any other
     * code that dims this button must use that same value.
     */
    fun setRepeatState(repeatAll: Boolean) {
        view?.findViewById<ImageButton>(ViewIds.repeat)?.setImageDrawable(resources.getDrawableNew(if (repeatAll) R.drawable.ic_repeat_one_black_24dp else R.drawable.ic_repeat_black_24dp))
        view?.findViewById<ImageButton>(ViewIds.repeat)?.alpha = if (repeatAll) 1.0f else 0.4f
    }

    fun setVideoInfo(videoName: String, playlistTitle: String) {
        view?.findViewById<TextView>(ViewIds.videoTitle)?.text = videoName
    }

    /**
     * max is set before progress because SeekBar clamps progress to max. For example, after
     * resetControls max is 0, so setting progress 90 first would clamp it to 0. Setting progress
     * also fires onProgressChanged, which refreshes both time labels.
     */
    fun updateProgress(current: Int, max: Int) {
        if (!seeking) {
            view?.findViewById<SeekBar>(ViewIds.seekBar)?.max = max
            view?.findViewById<SeekBar>(ViewIds.seekBar)?.progress = current
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bottom_controls_main_player_view, container, false)
    }

    /**
     * Both setup calls read the fragment's view, which exists only from this point;
     * setupHoldListeners dereferences it with !!, so it cannot run any earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        setupHoldListeners()
        // The repeat button starts as kept; like or download shows (with its listener) once the view is laid out.
        setRepeatState(Prefs.getBoolean(App.AppContext, "irlo3", false))
        // The task is queued on the view's message queue, so it runs after this method returns
        // rather than inside it.
        view.post(ActivityY5Task(false))
    }

    /**
     * Reposts itself every 300 ms, so fastForwardOrRewind(true) repeats until the handler's callbacks are
     * removed.
     */
    private class ShowControlsRunnable(private val handler: Handler) : Runnable {
        override fun run() {
            App.mainActivity?.mainWebView?.fastForwardOrRewind(true)
            handler.postDelayed(this, 300)
        }
    }

    /**
     * Works the same way as ShowControlsRunnable but passes false; holding the previous button
     * starts it.
     */
    private class HideControlsRunnable(private val handler: Handler) : Runnable {
        override fun run() {
            App.mainActivity?.mainWebView?.fastForwardOrRewind(false)
            handler.postDelayed(this, 300)
        }
    }

    /**
     * Both buttons share one main-looper Handler and the captured pressTime and touchMoved
     * variables. removeCallbacksAndMessages(null) therefore clears whichever repeating runnable is
     * pending. A press under 800 ms counts as a tap, and a longer hold starts the 300 ms repeat
     * loop until release.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupHoldListeners(){

        val handler = Handler(Looper.getMainLooper())
        val showControls = ShowControlsRunnable(handler)
        val hideControls = HideControlsRunnable(handler)

        var buttonBound:Rect
        var previousButtonBound: Rect
        var pressTime = System.currentTimeMillis()
        var touchMoved = false
        val nextButton = view!!.findViewById<ImageButton>(ViewIds.next)
        // Layout may not have run yet, so these bounds can be empty; ACTION_DOWN replaces them
        // with the button's current bounds before any move is checked.
        buttonBound = Rect(nextButton.left, nextButton.top, nextButton.right, nextButton.bottom)
        (view!!.findViewById<ImageButton>(ViewIds.next))?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchMoved=false
                        buttonBound = Rect(view.left, view.top, view.right, view.bottom)
                        pressTime = System.currentTimeMillis()
                        // The hold loop starts only if the finger stays down for 800 ms; releasing
                        // earlier removes it before it runs.
                        handler.postDelayed(showControls, 800)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // event.x and event.y are relative to the button, so adding left and top
                        // puts them in the parent coordinates of buttonBound. For example, with
                        // bounds 100..148, a finger at x 60 maps to 160, which is outside, so the
                        // hold stops and the release will not skip.
                        if (!buttonBound.contains(view.left + event.x.toInt(), view.top + event.y.toInt())) {
                            handler.removeCallbacksAndMessages(null)
                            touchMoved=true
                        }
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        if(!touchMoved){
                            // ACTION_CANCEL follows the same path as ACTION_UP, so a quick
                            // cancelled touch also plays the next video. After a hold the elapsed
                            // time exceeds 795 ms, so release only stops the loop.
                            if( (System.currentTimeMillis() - pressTime) <= 795){
                                App.mainActivity?.playNextVideo()
                                view.startAnimation(App.mainActivity?.bounceAnim)
                            }
                        }
                        handler.removeCallbacksAndMessages(null)
                    }
                    else -> return false
                }
                // Returning false lets the button's own touch handling, such as its pressed state,
                // still run.
                return false
            }
        })

        val previousButton = view!!.findViewById<ImageButton>(ViewIds.previous)
        // Same empty-bounds case as buttonBound; ACTION_DOWN refreshes these bounds.
        previousButtonBound = Rect(previousButton.left, previousButton.top, previousButton.right, previousButton.bottom)

        (view!!.findViewById<ImageButton>(ViewIds.previous))?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchMoved=false
                        previousButtonBound = Rect(view.left, view.top, view.right, view.bottom)
                        pressTime = System.currentTimeMillis()
                        // The previous button mirrors the next button, but it holds into
                        // HideControlsRunnable and taps into playPreviousVideo.
                        handler.postDelayed(hideControls, 800)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (!previousButtonBound.contains(view.left + event.x.toInt(), view.top + event.y.toInt())) {
                            handler.removeCallbacksAndMessages(null)
                            touchMoved=true
                        }
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        if(!touchMoved){
                            if( (System.currentTimeMillis() - pressTime) <= 795){
                                App.mainActivity?.playPreviousVideo()
                                view.startAnimation(App.mainActivity?.bounceAnim)
                            }
                        }
                        handler.removeCallbacksAndMessages(null)
                    }
                    else -> return false
                }
                return false
            }
        })


    }

    /**
     * With a video loaded, the button's alpha decides the new state: 0.4 means off, so the state
     * turns on, and anything else turns it off. The result is written to the preference and sent
     * to the web view. With no video, only the stored preference is flipped, and the button and
     * web view are left as they are. Both paths end with resumePlaylistVideo(true).
     */
    fun toggleRepeat() {
        FunctionHelper.logTouchEvent("repeat")
        if (App.mainActivity != null && App.mainActivity?.mainWebView != null && App.mainActivity?.mainWebView!!.hasVideoId()) {
            val repeatBtn = view?.findViewById<ImageButton>(ViewIds.repeat)
            // A missing button also falls through to the off branch.
            if (repeatBtn != null && repeatBtn.alpha == 0.4f) {
                setRepeatState(true)
                Prefs.put(App.AppContext, "irlo3", true)
                App.mainActivity?.mainWebView?.setRepeat2(true)
            } else {
                setRepeatState(false)
                Prefs.put(App.AppContext, "irlo3", false)
                App.mainActivity?.mainWebView?.setRepeat2(false)
            }
        } else {
            Prefs.put(App.AppContext, "irlo3", !Prefs.getBoolean(App.AppContext, "irlo3", false))
        }
        App.mainActivity?.resumePlaylistVideo(true)
    }

    /**
     * Progress is zeroed before max, and the labels are cleared afterwards, because setting
     * progress fires onProgressChanged, which would otherwise leave formatted zero times in them.
     * The stored repeat preference is left untouched, so only the visible state is reset.
     */
    fun resetControls() {
        view?.findViewById<ImageButton>(ViewIds.shuffle)?.alpha = 0.4f
        view?.findViewById<ImageButton>(ViewIds.repeat)?.alpha = 0.4f
        view?.findViewById<ImageButton>(ViewIds.repeat)?.setImageDrawable(resources.getDrawableNew(R.drawable.ic_repeat_black_24dp))
        view?.findViewById<SeekBar>(ViewIds.seekBar)?.progress = 0
        view?.findViewById<SeekBar>(ViewIds.seekBar)?.max = 0
        view?.findViewById<TextView>(ViewIds.timeTextViewCurrent)?.text = ""
        view?.findViewById<TextView>(ViewIds.timeTextViewTotal)?.text = ""
        view?.findViewById<TextView>(ViewIds.videoTitle)?.text = ""
        view?.findViewById<TextView>(ViewIds.upNextTextView)?.text = ""
        App.mainActivity?.bottomControlsItem?.resetSeekBar()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
