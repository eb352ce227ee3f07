/*
 * A draggable radio player view built on DraggableView: it inflates a top and a bottom layout into
 * the two frames, wires click handlers, and offers setters for playback state, recording state,
 * title and station art. While the view is dragged, updateFramePosition resizes the top frame
 * between three widths that initWidths takes from the measured width. Until initWidths has run,
 * all three widths stay 0. updateLayoutVisibility switches between a minimised half or full layout
 * and the expanded top frame. Clicks go through App.mainActivity and its service, and each step is
 * null-safe.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.custom

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.views.DraggableView
import draggable.view.layout.utils.inflateLayout
import draggable.view.layout.utils.reWidth

class RadioPlayerDraggableSource @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : DraggableView(context, attrs, defStyleAttr) {

    /**
     * Top frame width at drag percent 0, copied from the view's own width in initWidths.
     */
    var mWidthWhenMax: Int = 0
    /**
     * Top frame width at mPercentWhenMiddle, set in initWidths.
     */
    var mWidthWhenMiddle: Int = 0
    /**
     * Top frame width when fully collapsed; it is taken from the minimum height default rather
     * than from any width.
     */
    var mWidthWhenMin: Int = 0

    init {
        // The listeners can only bind after both layouts are inflated, because findViewById finds
        // nothing before that and the safe calls would quietly skip every view.
        frameFirst.addView(inflateLayout(R.layout.layout_top_radio_player))
        frameSecond.addView(inflateLayout(R.layout.layout_bottom_radio_player))
        bindClickListeners()
    }

    /**
     * Both morph buttons get the same state array, so the minimised and full layouts always show
     * the same icon: the stop state while playing and the play state otherwise.
     */
    fun setMorphState(playing: Boolean) {
        val playingState = if (playing) {
            AppConfig.stateArrayStop
        } else {
            AppConfig.stateArrayPlay
        }
        // Passing true merges the state array with the view's own drawable state instead of
        // replacing it.
        findViewById<ImageView>(ViewIds.minimisedRadioPlayerMorphButton)?.setImageState(playingState,true)
        findViewById<ImageView>(ViewIds.minimisedFullRadioPlayerMorphButton)?.setImageState(playingState,true)
    }

    fun setRadioTitle(title: String) {
        findViewById<TextView>(ViewIds.minimiseRadioTitle)?.text = title
    }

    /**
     * With width 1080, mPercentWhenMiddle 0.5 and mMarginEdgeWhenMin 40, the middle width is 1080
     * - 0.5 * 40 = 1060. All three widths are set before super.initWidths runs.
     */
    override fun initWidths() {
        mWidthWhenMax = width
        mWidthWhenMiddle = (width - mPercentWhenMiddle * mMarginEdgeWhenMin).toInt()
        mWidthWhenMin = mHeightWhenMinDefault
        super.initWidths()
    }

    override fun updateFramePosition() {
        super.updateFramePosition()
        // Up to the middle percent the width shrinks from max using mCurrentPercent directly. Past
        // it, the width falls linearly from middle to min over the remaining range. With middle
        // 1060, min 150, middle percent 0.5 and current percent 0.75, the width is 1060 - 910 *
        // 0.25 / 0.5 = 605.
        val diff = if (mCurrentPercent < mPercentWhenMiddle) {
            mWidthWhenMax - (mWidthWhenMax - mWidthWhenMiddle) * mCurrentPercent
        } else {
            mWidthWhenMiddle - (mWidthWhenMiddle - mWidthWhenMin) * (mCurrentPercent - mPercentWhenMiddle) / (1 - mPercentWhenMiddle)
        }
        // Fully expanded: -1 lets the top frame fill its parent
        if (mCurrentPercent == 0f) {
            findViewById<FrameLayout>(ViewIds.frameTopRadioPlayer).reWidth(-1)
        } else {
            // The interpolated float is truncated to whole pixels.
            findViewById<FrameLayout>(ViewIds.frameTopRadioPlayer).reWidth(diff.toInt())
        }
    }

    /**
     * Sets the recording look: red tint and a running animation when enabled, grey tint, paused
     * and rewound otherwise. The small mini indicator is shown only while recording.
     */
    fun setRadioRecordingButtonState(recordingEnabled: Boolean) {
        if (recordingEnabled) {
            val resources = App.AppContext.resources
            val colour = resources.getColour(R.color.colorRed)
            val filter =
                SimpleColorFilter(colour)
            val keyPath =
                KeyPath("**")
            val callback: LottieValueCallback<ColorFilter> = LottieValueCallback(filter)
            findViewById<LottieAnimationView>(ViewIds.minimisedFullRecordingAnimationView)?.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
            )
            findViewById<LottieAnimationView>(ViewIds.minimisedFullRecordingAnimationView)?.playAnimation()
            findViewById<ShapeableImageView>(
                ViewIds.minimisedFullRecordingAnimationViewMini
            )?.visibility = View.VISIBLE
        } else {
            val resources = App.AppContext.resources
            val colour = resources.getColour(R.color.colorGrey)
            val filter =
                SimpleColorFilter(colour)
            val keyPath =
                KeyPath("**")
            val callback: LottieValueCallback<ColorFilter> = LottieValueCallback(filter)
            findViewById<LottieAnimationView>(ViewIds.minimisedFullRecordingAnimationView)?.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
            )
            findViewById<LottieAnimationView>(ViewIds.minimisedFullRecordingAnimationView)?.pauseAnimation()
            // Rewinding to frame 0 makes the idle look the animation's first frame, not wherever
            // it was paused.
            findViewById<LottieAnimationView>(ViewIds.minimisedFullRecordingAnimationView)?.setFrame(0)
            findViewById<ShapeableImageView>(
                ViewIds.minimisedFullRecordingAnimationViewMini
            )?.visibility = View.GONE
        }
    }

    fun setArtAlpha(alpha: Float) {
        findViewById<ImageView>(ViewIds.minimisedRadioPlayerArt)?.alpha = alpha
    }

    /**
     * The listeners are singleton objects, so every instance of this view shares them and they
     * keep no per-view state.
     */
    fun bindClickListeners() {
        findViewById<ImageView>(ViewIds.minimisedRadioPlayerMorphButton)?.setOnClickListener(
            PlayPauseClickListener
        )
        findViewById<ImageView>(ViewIds.minimisedFullRadioPlayerMorphButton)?.setOnClickListener(
            FullPlayPauseClickListener
        )
        findViewById<LottieAnimationView>(ViewIds.minimisedFullRecordingAnimationView)?.setOnClickListener(
            RecordingClickListener
        )
        findViewById<ConstraintLayout>(ViewIds.minimisedRadioPlayerFullLayout)?.setOnClickListener(
            FullLayoutClickListener
        )
        findViewById<ConstraintLayout>(ViewIds.minimisedRadioPlayerHalfLayout)?.setOnClickListener(
            HalfLayoutClickListener
        )
        findViewById<ImageView>(ViewIds.minimisedRadioPlayerArt)?.setOnClickListener(
            ArtClickListener
        )
        // The recording animation starts with the same grey tint that
        // setRadioRecordingButtonState(false) applies, so it looks idle before any state is set.
        val resources = App.AppContext.resources
        val colour = resources.getColour(R.color.colorGrey)
        val filter =
            SimpleColorFilter(colour)
        val keyPath =
            KeyPath("**")
        val callback: LottieValueCallback<ColorFilter> = LottieValueCallback(filter)
        findViewById<LottieAnimationView>(ViewIds.minimisedFullRecordingAnimationView)?.addValueCallback(
            keyPath,
            LottieProperty.COLOR_FILTER,
            callback
        )
    }

    /**
     * show true gives the minimised look: miniLayout true shows the half layout, false shows the
     * full layout, and null leaves both as they were. show false hides both and shows the expanded
     * top frame.
     */
    fun updateLayoutVisibility(show: Boolean = true, miniLayout: Boolean? = false) {
        if (show) {
            if (miniLayout == true) {
                findViewById<ConstraintLayout>(ViewIds.minimisedRadioPlayerHalfLayout)?.visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(ViewIds.minimisedRadioPlayerFullLayout)?.visibility =
                    View.GONE
            }
            if (miniLayout == false) {
                findViewById<ConstraintLayout>(ViewIds.minimisedRadioPlayerHalfLayout)?.visibility =
                    View.GONE
                findViewById<ConstraintLayout>(ViewIds.minimisedRadioPlayerFullLayout)?.visibility =
                    View.VISIBLE
            }
            // 6dp becomes pixels through the display density; at density 3 the radius is 18px.
            findViewById<MaterialCardView>(ViewIds.radioPlayerMaterialCardView)?.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics)
            findViewById<FrameLayout>(ViewIds.frameTopRadioPlayer)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.minimisedRadioPlayerArt)?.visibility = View.VISIBLE
        } else {
            // At 0dp the expanded card has square corners.
            findViewById<MaterialCardView>(ViewIds.radioPlayerMaterialCardView)?.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics)
            findViewById<ConstraintLayout>(ViewIds.minimisedRadioPlayerHalfLayout)?.visibility =
                View.GONE
            findViewById<ConstraintLayout>(ViewIds.minimisedRadioPlayerFullLayout)?.visibility =
                View.GONE
            findViewById<FrameLayout>(ViewIds.frameTopRadioPlayer)?.visibility = View.VISIBLE
            // INVISIBLE, not GONE, so the art keeps its layout space while hidden.
            findViewById<ImageView>(ViewIds.minimisedRadioPlayerArt)?.visibility = View.INVISIBLE
        }
    }

    /**
     * A null station passes a null model to Glide. The image is transparent while loading, black
     * on error, and always cropped to a circle.
     */
    fun loadArt(station: StationEntity?) {
        val request = Glide.with(App.AppContext)
            .load(station?.favicon)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(android.R.color.transparent)
            .error(R.color.colorBlack)
            .apply(RequestOptions.circleCropTransform())
        request.listener(GlideLoadListener())
        // dontAnimate turns off Glide's transition, so the art replaces the placeholder at once.
        request.dontAnimate()
            .into(findViewById<ImageView>(ViewIds.minimisedRadioPlayerArt))
    }

    /**
     * Both callbacks return false, which leaves Glide to set the loaded image or the error
     * drawable on the target as usual.
     */
    class GlideLoadListener : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }

    private object PlayPauseClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // When the activity, service or player is missing, the check is not true, so the else
            // branch runs, and its safe calls make it a no-op.
            if (App.mainActivity?.getMainService()?.getRadioPlayer()?.isPlaying() == true) {
                App.mainActivity?.getMainService()?.stopRadio()
            } else {
                App.mainActivity?.getMainService()?.startRadio()
            }
        }
    }
    /**
     * Same toggle as PlayPauseClickListener, attached to the morph button in the full layout.
     */
    private object FullPlayPauseClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (App.mainActivity?.getMainService()?.getRadioPlayer()?.isPlaying() == true) {
                App.mainActivity?.getMainService()?.stopRadio()
            } else {
                App.mainActivity?.getMainService()?.startRadio()
            }
        }
    }
    /**
     * When not recording, this starts a recording once storage may be written.
     */
    private object RecordingClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Stopping goes straight to the service, but starting goes through the activity.
            if (App.mainActivity?.getMainService()?.isRecording() == true) {
                App.mainActivity?.getMainService()?.stopRecording()
            } else {
                App.mainActivity?.startRadioRecording()
            }
        }
    }
    /**
     * A tap anywhere on the full layout collapses the player.
     */
    private object FullLayoutClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            App.mainActivity?.collapseRadioPlayer()
        }
    }
    /**
     * A tap on the half layout collapses the player, as the full layout does.
     */
    private object HalfLayoutClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            App.mainActivity?.collapseRadioPlayer()
        }
    }
    /**
     * A tap on the station art also collapses the player.
     */
    private object ArtClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            App.mainActivity?.collapseRadioPlayer()
        }
    }
}
