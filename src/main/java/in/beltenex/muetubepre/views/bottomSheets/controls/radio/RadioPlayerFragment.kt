/*
 * Shows the radio page of the bottom controls: play state, title, station line, recording
 * indicator and a row of action buttons. The view is inflated in onCreateView and wired once in
 * bindControls from onViewCreated; the other methods are called from outside to push state in.
 * Every view lookup is null-safe, so these calls do nothing before the view exists or after it is
 * destroyed. Clicks and long clicks are routed to the main activity rather than handled here, and
 * station details are read from the main activity's service.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.controls.radio

import android.graphics.ColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import androidx.core.view.isVisible
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig as Constants
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.getColour

class RadioPlayerFragment : Fragment() {

    // Never consumes the touch, so the seek bar handles it itself.
    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            if (motionEvent.action != MotionEvent.ACTION_UP) {
                motionEvent.action
            }
            return false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_controls_radio_player_view, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindControls()
    }

    /**
     * textColor is applied as the text colour of every label and as a colour filter on every icon.
     * backgroundColor is applied only to the bottom button row.
     */
    fun applyColorTheme(textColor: Int, backgroundColor: Int) {
        view?.findViewById<ConstraintLayout>(ViewIds.bottomButtons)?.setBackgroundColor(backgroundColor)
        view?.findViewById<ImageView>(ViewIds.playPauseRadio)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.shuffleRadio)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.previousRadio)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.nextRadio)?.setColorFilter(textColor)
        view?.findViewById<TextView>(ViewIds.videoTitleRadio)?.setTextColor(textColor)
        view?.findViewById<TextView>(ViewIds.radioStationTextView)?.setTextColor(textColor)
        view?.findViewById<ImageView>(ViewIds.stationImageView)?.setColorFilter(textColor)
        view?.findViewById<ImageView>(ViewIds.radioLyricsImageView)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.searchRadio)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.radioRadio)?.setColorFilter(textColor)
        view?.findViewById<ImageButton>(ViewIds.downloadRadio)?.setColorFilter(textColor)
        view?.findViewById<TextView>(ViewIds.timeTextViewCurrent2)?.setTextColor(textColor)
        view?.findViewById<TextView>(ViewIds.timeTextViewTotal2)?.setTextColor(textColor)
    }

    fun setPlayingState(addPlayingState:Boolean) {
        // A true argument sets the stop state set, so the button shows stop while playing and play
        // otherwise. Merging keeps the view's other drawable states.
        val playState = if (addPlayingState) Constants.stateArrayStop else Constants.stateArrayPlay
        view?.findViewById<ImageView>(ViewIds.playPauseRadio)?.setImageState(playState, true)
    }

    fun updateTitle(title:String) {
        view?.findViewById<TextView>(ViewIds.videoTitleRadio)?.text = title
        // Refreshes the station line from the service's current station, so a title change also
        // clears that line when no station is active.
        updateStationName(App.mainActivity?.mainService?.getCurrentStation()?.name)
    }

    fun setRecordingAnimation(isRecording:Boolean) {
        if(isRecording) {
            App.AppContext.resources.getColour(R.color.colorRed).let {
                val filter = SimpleColorFilter(it)
                // The wildcard key path matches every layer, so the whole animation is tinted.
                val keyPath = KeyPath("**")
                val callback = LottieValueCallback<ColorFilter>(filter)
                view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationView)?.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
            }

            view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationView)?.playAnimation()
        } else {
            // When not recording, the animation is tinted grey, paused and rewound to the first
            // frame, which matches the initial state set in bindControls.
            App.AppContext.resources.getColour(R.color.colorGrey).let {
                val filter = SimpleColorFilter(it)
                val keyPath = KeyPath("**")
                val callback = LottieValueCallback<ColorFilter>(filter)
                view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationView)?.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
            }

            view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationView)?.pauseAnimation()
            view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationView)?.frame = 0
        }
    }

    fun updateStationName(stationName:String?) {
        // This is held at false, so the focus and click rules below depend only on whether the
        // name is empty.
        val stationOverride = false
        // An empty name or no current station clears both time fields and hides the station line.
        if (stationName.isNullOrEmpty() || null == App.mainActivity?.mainService?.getCurrentStation()) {
            view?.findViewById<TextView>(ViewIds.timeTextViewTotal2)?.text = ""
            view?.findViewById<TextView>(ViewIds.timeTextViewCurrent2)?.text = ""
            view?.findViewById<TextView>(ViewIds.radioStationTextView)?.text = ""
            view?.findViewById<TextView>(ViewIds.radioStationTextView)?.visibility = View.GONE
        } else {
            // When a station is playing, both time fields show the infinity sign instead of a
            // time.
            view?.findViewById<TextView>(ViewIds.timeTextViewTotal2)?.text = "\u221e"
            view?.findViewById<TextView>(ViewIds.timeTextViewCurrent2)?.text = "\u221e"

            val value = TypedValue()
            // If the main activity is null, the resource id stays 0, and setBackgroundResource(0)
            // removes the box background instead of setting a pressed-state one.
            App.mainActivity?.theme?.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
            view?.findViewById<ConstraintLayout>(ViewIds.upNextBoxRadio)?.setBackgroundResource(value.resourceId)
            // The station name is formatted into the localised station_playing string taken from
            // the app's language context.
            view?.findViewById<TextView>(ViewIds.radioStationTextView)?.text = String.formatNew(App.getLanguageContext().getString(R.string.station_playing), stationName)
            view?.findViewById<TextView>(ViewIds.radioStationTextView)?.visibility = View.VISIBLE
        }
        // The box is focusable and clickable exactly when the name is non-empty; for example, a
        // null or empty name makes the up-next box inert.
        view?.findViewById<ConstraintLayout>(ViewIds.upNextBoxRadio)?.isFocusable = !(stationName.isNullOrEmpty() || stationOverride)
        view?.findViewById<ConstraintLayout>(ViewIds.upNextBoxRadio)?.isClickable = !(stationName.isNullOrEmpty() || stationOverride)

    }

    fun bindControls() {
        // With no main activity, no listener is attached, but the visibility settings below still
        // run.
        App.mainActivity?.let {
            // The stored preference defaults to true. When it is false, only the enable button is
            // wired.
            if (Prefs.getBoolean(App.AppContext, "er04fjq", true)) {
                view?.findViewById<ImageView>(ViewIds.playPauseRadio)?.setOnClickListener(it)
                view?.findViewById<ImageButton>(ViewIds.searchRadio)?.setOnClickListener(it)
                view?.findViewById<ImageButton>(ViewIds.shuffleRadio)?.setOnClickListener(it)
                view?.findViewById<ImageButton>(ViewIds.previousRadio)?.setOnClickListener(it)
                view?.findViewById<ImageButton>(ViewIds.nextRadio)?.setOnClickListener(it)
                view?.findViewById<ImageButton>(ViewIds.radioRadio)?.setOnClickListener(it)
                view?.findViewById<ImageButton>(ViewIds.downloadRadio)?.setOnClickListener(it)
                view?.findViewById<ConstraintLayout>(ViewIds.upNextBoxRadio)?.setOnClickListener(it)
                view?.findViewById<ImageView>(ViewIds.radioLyricsImageView)?.setOnClickListener(it)
                view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationView)?.setOnClickListener(it)
                view?.findViewById<Button>(ViewIds.enableRadioButton)?.setOnClickListener(it)
                view?.findViewById<TextView>(ViewIds.videoTitleRadio)?.setOnClickListener(it)
                // The title is the only control with a long-click listener, and it is also routed
                // to the main activity.
                view?.findViewById<TextView>(ViewIds.videoTitleRadio)?.setOnLongClickListener(it)
            } else {
                view?.findViewById<Button>(ViewIds.enableRadioButton)?.setOnClickListener(it)
            }
        }
        // The radio and download buttons are exclusive: App.isStandard() shows download and hides
        // radio, and otherwise the reverse.
        view?.findViewById<ImageButton>(ViewIds.radioRadio)?.let { it.isVisible = !App.isStandard() }
        view?.findViewById<ImageButton>(ViewIds.downloadRadio)?.let { it.isVisible = App.isStandard() }
        view?.findViewById<SeekBar>(ViewIds.seekBar2)?.setOnTouchListener(ConsumeTouchListener)
        // The enable button is shown only when the stored preference is false, the same case in
        // which it is the sole wired control.
        view?.findViewById<Button>(ViewIds.enableRadioButton)?.let { it.isVisible = !Prefs.getBoolean(App.AppContext, "er04fjq", true) }
        // The recording animation starts grey, the same tint that setRecordingAnimation(false)
        // applies.
        App.AppContext.resources.getColour(R.color.colorGrey).let {
            val filter = SimpleColorFilter(it)
            val keyPath = KeyPath("**")
            val callback = LottieValueCallback<ColorFilter>(filter)
            view?.findViewById<LottieAnimationView>(ViewIds.recordingAnimationView)?.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
        }
    }
}
