/*
 * Hosts the floating picture-in-picture window: inflates the pip layout into a frame shown through
 * the WindowManager and wires its move handle, resize button, lock button and alpha slider.
 * Dragging the move handle rewrites the window's x and y, dragging the resize button rewrites its
 * width and a 16:9 height through resizeView, and both store the result through Prefs. The
 * settings panel is shown on interaction and hidden again by fadeOutSettings, posted on one shared
 * main-thread handler whose queue is cleared before each post. Both touch listeners share downTime
 * and use the same tap rule: within tapTimeout and within half a measured size on each axis.
 */
package `in`.beltenex.muetubepre.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import com.tistory.zladnrms.roundablelayout.RoundableLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.webViews.MainWebView
import kotlin.math.ceil

/**
 * Must be added to the WindowManager with WindowManager.LayoutParams before the move handle is
 * touched, because the move listener casts layoutParams to that type.
 */
class OverlayView(c: Context) : FrameLayout(c) {

    //Touch controls
    private var downTime: Long = 0
    /**
     * Raw screen position of the finger at ACTION_DOWN on the move handle; MOVE and UP measure
     * displacement from here.
     */
    private var moveTouchStartX = 0
    private var moveTouchStartY = 0
    /**
     * Window x and y taken from the layout params at ACTION_DOWN; each move sets start plus total
     * finger displacement, so small steps never add up rounding drift.
     */
    private var moveWindowStartX = 0
    private var moveWindowStartY = 0
    /**
     * Finger position at ACTION_DOWN on the resize button; every resize step is computed from the
     * displacement since this point.
     */
    private var resizeTouchStartX = 0
    private var resizeTouchStartY = 0
    private var windowManager: WindowManager? = null
    private lateinit var pipView: View
    /**
     * Runs the delayed fadeOutSettings on the main thread; every post here is preceded by
     * removeCallbacksAndMessages(null), so at most one hide is pending.
     */
    var handlerToHideResizeBotton: Handler = Handler(Looper.getMainLooper())
    private val viewCache: HashMap<Int, View?> = HashMap()
    /**
     * A touch counts as a tap only while no more than 500 ms have passed since ACTION_DOWN and the
     * finger stays within half the view size.
     */
    private val tapTimeout = 500L

    fun findCachedView(id: Int): View? {
        var foundView = viewCache[id]
        // A lookup that finds nothing stores null, which reads back as a miss, so absent views are
        // searched again on every call.
        if (foundView == null) {
            foundView = findViewById(id)
            viewCache[id] = foundView
        }
        return foundView
    }

    init {
        initView(c)
    }

    /**
     * The layout is inflated and added before any findCachedView call, because every lookup
     * searches this view's children.
     */
    private fun initView(c: Context) {
        windowManager = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        pipView = inflate(c, R.layout.pip_view, null)
        addView(pipView)
        setupMoveOverlay()
        setupResizeButton()

        //setup lock button
        (findCachedView(ViewIds.pipLock) as ImageButton?)?.let {
            it.setOnClickListener { v ->
                v.isSelected = !v.isSelected
                // Stores true under "pipl3" whatever the new selected state, then cancels any
                // pending fade and hides the settings at once with GONE instead of fading.
                Prefs.put(App.activityRef, "pipl3", true)
                App.mainActivity?.updateOverlayLayout(true)
                //hide the settings
                handlerToHideResizeBotton.removeCallbacksAndMessages(null)
                (findCachedView(ViewIds.pipSettings) as RoundableLayout?)?.visibility = View.GONE
                FunctionHelper.showToastAndLog(App.AppContext.resources.getString(R.string.floating_window_locked))
            }
        }

        //fix alpha seekbar progress value (because it goes from 5 to 100)

        var sp = Prefs.getInt(App.activityRef, "pipa3", 100)
        (findCachedView(ViewIds.pipAlpha) as SeekBar?)?.let {
            // Stored alpha runs 5 to 100 while progress starts at 0, so progress is the stored
            // value minus 5; the default 100 gives progress 95. Progress is set before the
            // listener below is attached, so this does not write preferences or change the alpha.
            sp -= 5
            it.progress = sp
        }
        //set alpha control seekbar
        (findCachedView(ViewIds.pipAlpha) as SeekBar?)?.let {
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Adds 5 back before saving and divides by 100 for the window alpha: progress 45
                // saves 50 and sets alpha 0.5. Any pending hide is cancelled so the panel stays up
                // while dragging.
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) { //on seekbar progress changed
                    //restart the timeout
                    handlerToHideResizeBotton.removeCallbacksAndMessages(null)
                    //show the settings
                    val settings = findCachedView(ViewIds.pipSettings) as RoundableLayout
                    settings.visibility = View.VISIBLE
                    Prefs.put(App.activityRef, "pipa3", i + 5)
                    App.mainActivity?.setOverlayAlpha((i + 5) / 100f)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                // The hint toast appears when the stored alpha would be 20 or less, that is
                // progress 15 or less; the hide is then scheduled one second after release.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    //warn user when the alpha is too low
                    if (seekBar.progress + 5 <= 20) FunctionHelper.showToastAndLog(
                        App.AppContext.resources.getString(R.string.tap_and_hold_on_the_floating_window_icon_to_reset)
                    )
                    //finally fade out the ui after 1000
                    handlerToHideResizeBotton.removeCallbacksAndMessages(null)
                    handlerToHideResizeBotton.postDelayed(object : Runnable {
                        override fun run() {
                            fadeOutSettings()
                        }
                    }, 1000) //1000
                }
            })
        }
        //finally hide settings
        fadeOutSettings()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupResizeButton() {
        if (FunctionHelper.isRtlLanguage()) { //flip the image if the language is right to left
            (findCachedView(ViewIds.increaseWidth) as ImageButton?)?.scaleX = -1f
        }
        (findCachedView(ViewIds.increaseWidth) as ImageButton?)?.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // Raw coordinates are screen-relative, so they are not shifted by the button
                // itself moving as the window grows or shrinks.
                val currentTouchX = motionEvent.rawX.toInt()
                val currentTouchY = motionEvent.rawY.toInt()
                // Tap tolerance here is half of the resize button's own measured size; a 48 px
                // button allows up to 24 px of drift each way.
                val viewWidth = view.measuredWidth
                val viewHeight = view.measuredHeight
                val viewLocation = IntArray(2)
                view.getLocationOnScreen(viewLocation)
                // Read fresh on every event, so each MOVE adds a tenth of the total displacement
                // since ACTION_DOWN to whatever width the window has at that moment.
                val pipViewWidth = this@OverlayView.width

                when (motionEvent.action) {
                    // downTime is shared with the move handle listener; a touch on either one
                    // overwrites it.
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                        //disable the hide settings timeout
                        handlerToHideResizeBotton.removeCallbacksAndMessages(null)
                        (findCachedView(ViewIds.pipSettings) as RoundableLayout).visibility = View.VISIBLE
                        //save touch event timestamp for tap detection
                        downTime = System.currentTimeMillis()
                        //save touch position
                        resizeTouchStartX = currentTouchX
                        resizeTouchStartY = currentTouchY
                    }

                    MotionEvent.ACTION_MOVE -> {
                        //don't resize if it's a tap
                        if (System.currentTimeMillis() - downTime <= tapTimeout &&
                            currentTouchX - resizeTouchStartX >= -viewWidth / 2 && currentTouchX - resizeTouchStartX <= viewWidth / 2 &&
                            currentTouchY - resizeTouchStartY >= -viewHeight / 2 && currentTouchY - resizeTouchStartY <= viewHeight / 2
                        ) {
                            //do nothing, because this is actually a tap
                        } else {
                            //show the settings
                            (findCachedView(ViewIds.pipSettings) as RoundableLayout).visibility = View.VISIBLE
                            //restart hide timeout
                            handlerToHideResizeBotton.removeCallbacksAndMessages(null)
                            handlerToHideResizeBotton.postDelayed(object : Runnable {
                                override fun run() {
                                    fadeOutSettings()
                                }
                            }, 1000) //1000
                            //update pip view width
                            var newPipWidth = pipViewWidth + ((currentTouchX - resizeTouchStartX) / 10)
                            // Example: width 600 with the finger 50 px right of the down point
                            // gives 605; 30 px left gives 597, as integer division truncates
                            // toward zero. The result is clamped to 200..4000 px.
                            if (newPipWidth < 200) newPipWidth = 200
                            if (newPipWidth > 4000) newPipWidth = 4000
                            // resizeView also sets the height from this width, keeping the window
                            // 16:9.
                            resizeView(this@OverlayView, newPipWidth.toFloat())
                        }
                    }

                    // A short release only restarts the one-second hide; a real drag saves the
                    // final width, converted to dp, under "lk2". In both cases the web view's 16:9
                    // fix runs afterwards.
                    MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {
                        //don't resize if it's a tap
                        if (System.currentTimeMillis() - downTime <= tapTimeout &&
                            currentTouchX - resizeTouchStartX > -viewWidth / 2 && currentTouchX - resizeTouchStartX < viewWidth / 2 &&
                            currentTouchY - resizeTouchStartY > -viewHeight / 2 && currentTouchY - resizeTouchStartY < viewHeight / 2
                        ) {
                            //do nothing, because this is actually a tap
                            //hide the resize button after a short timeout
                            handlerToHideResizeBotton.removeCallbacksAndMessages(null)
                            handlerToHideResizeBotton.postDelayed(object : Runnable {
                                override fun run() {
                                    fadeOutSettings()
                                }
                            }, 1000) //1000
                        } else {
                            //save the new pip view width to preferences
                            Prefs.put(App.activityRef, "lk2",
                                FunctionHelper.pxToDp(ceil(this@OverlayView.width.toDouble()).toInt()).toInt()
                            )
                        }
                        //fix the video player view aspect ratio
                        findViewById<MainWebView>(R.id.mainWebView)?.applyPip16by9()
                        //resize and move finished
                    }
                    else -> {}
                }
                // Returning true consumes the event, so this listener keeps receiving the rest of
                // the gesture.
                return true
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupMoveOverlay() {
        (findCachedView(ViewIds.moveOverlay))?.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // Holds the window's x and y; changes to it take effect only through
                // updateViewLayout.
                val pipLayoutParams: WindowManager.LayoutParams = (this@OverlayView.layoutParams as WindowManager.LayoutParams)

                //get the cursor position
                val currentTouchX = motionEvent.rawX.toInt()
                val currentTouchY = motionEvent.rawY.toInt()
                // Unlike the resize button, the tap tolerance here uses the whole overlay's
                // measured size, not the handle's.
                val viewWidth = this@OverlayView.measuredWidth
                val viewHeight = this@OverlayView.measuredHeight
                val viewLocation = IntArray(2)
                this@OverlayView.getLocationOnScreen(viewLocation)
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                        //show the settings
                        (findCachedView(ViewIds.pipSettings) as RoundableLayout?)?.visibility = View.VISIBLE
                        //save touch event timestamp for tap detection
                        downTime = System.currentTimeMillis()
                        //save touch position
                        moveTouchStartX = currentTouchX
                        // The window origin is captured together with the finger position so later
                        // moves are absolute offsets from this start.
                        moveTouchStartY = currentTouchY
                        //save pip position
                        moveWindowStartX = pipLayoutParams.x
                        moveWindowStartY = pipLayoutParams.y
                    }

                    // The hide timer is restarted on every MOVE, including moves still inside the
                    // tap tolerance.
                    MotionEvent.ACTION_MOVE -> {
                        //show the settings
                        (findCachedView(ViewIds.pipSettings) as RoundableLayout?)?.visibility = View.VISIBLE
                        //restart settings hide timeout
                        handlerToHideResizeBotton.removeCallbacksAndMessages(null)
                        handlerToHideResizeBotton.postDelayed(object : Runnable {
                            override fun run() {
                                fadeOutSettings()
                            }
                        }, 1000)
                        //move the view if it's not a tap
                        if (System.currentTimeMillis() - downTime <= tapTimeout &&
                            currentTouchX - moveTouchStartX >= -viewWidth / 2 && currentTouchX - moveTouchStartX <= viewWidth / 2 &&
                            currentTouchY - moveTouchStartY >= -viewHeight / 2 && currentTouchY - moveTouchStartY <= viewHeight / 2
                        ) {
                            //do nothing, because this is actually a tap
                        } else {
                            //increase the x and y of the pip layout
                            pipLayoutParams.x = moveWindowStartX + (currentTouchX - moveTouchStartX)
                            // Example: window start x 100, finger down at 300 and now at 340 gives
                            // x 140; y follows the same way.
                            pipLayoutParams.y = moveWindowStartY + (currentTouchY - moveTouchStartY)
                            //update the pip layout
                            windowManager?.updateViewLayout(this@OverlayView, pipLayoutParams)
                            //save pip position in preferences
                            val pipPosition = IntArray(2)
                            // Saves the on-screen location, not the layout param x and y, under
                            // "si3" and "m0d" on every move event.
                            this@OverlayView.getLocationOnScreen(pipPosition)
                            Prefs.put(App.activityRef, "si3", pipPosition[0])
                            Prefs.put(App.activityRef, "m0d", pipPosition[1])
                        }
                    }

                    MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {
                        // A tap asks the main activity to refresh its layout; a drag commits the
                        // layout params once more.
                        if (System.currentTimeMillis() - downTime <= tapTimeout &&
                            currentTouchX - moveTouchStartX > -viewWidth / 2 && currentTouchX - moveTouchStartX < viewWidth / 2 &&
                            currentTouchY - moveTouchStartY > -viewHeight / 2 && currentTouchY - moveTouchStartY < viewHeight / 2
                        ) {
                            //it's a tap
                            App.mainActivity?.refreshLayout()
                        } else {
                            //update the pip layout
                            windowManager?.updateViewLayout(this@OverlayView, pipLayoutParams)
                        }
                        //fix the video player view aspect ratio
                        findViewById<MainWebView>(R.id.mainWebView)?.applyPip16by9()
                    }
                }
                // Consuming every event keeps the whole gesture routed to this handle.
                return true
            }
        })
    }

    /**
     * Clears any running animation first so a new fade replaces one already in progress; only the
     * end callback sets GONE, so the panel keeps its space in the layout until the fade finishes.
     */
    fun fadeOutSettings() {
        (findCachedView(ViewIds.pipSettings) as RoundableLayout?)?.clearAnimation()
        //decrease to zero opacity
        val fadeOutAnimation =
            AnimationUtils.loadAnimation(App.activityRef, R.anim.fade_out_search_window_after_video_clicked)
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener { //attach handler
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                //hide the layout
                (findCachedView(ViewIds.pipSettings) as RoundableLayout?)?.visibility = View.GONE
            }
        })
        //start animation
        (findCachedView(ViewIds.pipSettings) as RoundableLayout?)?.startAnimation(fadeOutAnimation)
    }

    //call this method to resize view
    fun resizeView(view: View, newWidth: Float) {
        val layoutParams = view.layoutParams
        // Height follows 16:9 from the width, rounded up: 640 gives 360, and 200 gives 113 from
        // 112.5.
        layoutParams.height = ceil(newWidth / 16 * 9).toInt()
        layoutParams.width = ceil(newWidth).toInt()
        view.layoutParams = layoutParams
        // updateViewLayout throws if the view is not attached to the window manager; the exception
        // is swallowed, leaving the layout params already set on the view.
        try {
            windowManager?.updateViewLayout(view, layoutParams)
        } catch (ignore: java.lang.Exception) {
        }
        // Redraw and relayout so the children pick up the new size.
        view.invalidate()
        view.requestLayout()
        //fix the video player view aspect ratio
        findViewById<MainWebView>(R.id.mainWebView)?.applyPip16by9()
    }
}
