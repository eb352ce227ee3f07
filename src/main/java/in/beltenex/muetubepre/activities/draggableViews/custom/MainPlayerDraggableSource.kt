/*
 * Draggable player view that puts a top and a bottom player layout into DraggableView's frames and
 * wires their controls to shared click listeners. As the drag percent changes, updateFramePosition
 * narrows the top frame from the full width, through a middle width, to a 16:9 width. initWidths
 * records these widths before the superclass runs. The remaining methods switch between the
 * maximised look and the minimised bars, and push playback data into them.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.custom

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import `in`.beltenex.muetubepre.MorphButtonStates
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.views.DraggableView
import draggable.view.layout.utils.inflateLayout
import draggable.view.layout.utils.reWidth

class MainPlayerDraggableSource : DraggableView {

        /**
         * Top-frame widths in pixels at the expanded, middle and minimised drag positions;
         * initWidths fills them and updateFramePosition reads them.
         */
        var mWidthWhenMax : Int = 0
        var mWidthWhenMiddle :Int = 0
        var mWidthWhenMin:Int = 0

        constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0 )

        /**
         * Inflation must come before setupClickListeners, because every lookup there uses ?. and
         * would silently skip views that are not yet inflated.
         */
        constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0): super(context, attrs, defStyleAttr){
            frameFirst.addView(this.inflateLayout(R.layout.layout_top_main_player))
            frameSecond.addView(this.inflateLayout(R.layout.layout_bottom_main_player))
            setupClickListeners()
        }

        fun updateThinSeekBar(progress :Int, max:Int){
            // max is set before progress because SeekBar clamps progress to the current max.
            findViewById<SeekBar>(ViewIds.minimisedMainPlayerThinSeekBar)?.max = max
            findViewById<SeekBar>(ViewIds.minimisedMainPlayerThinSeekBar)?.progress = progress
        }

        override fun initWidths(){
            // The widths are stored before super.initWidths() so they hold current values by
            // the time it returns.
            mWidthWhenMax = width
            // For example, width 1080, mPercentWhenMiddle 0.5 and margin 40 give 1080 - 20 = 1060.
            mWidthWhenMiddle = (width - mPercentWhenMiddle * mMarginEdgeWhenMin).toInt()
            // The integer math multiplies before it divides, so a height of 100 gives 1600 / 9 =
            // 177, truncated.
            mWidthWhenMin  = mHeightWhenMinDefault * 16 / 9 /*16:9*/
            super.initWidths()
        }

        override fun updateFramePosition(){
            super.updateFramePosition()
            /** center offset, should be set when WIDTHs are different */
            val width: Float
            val offset: Float
            // The width is interpolated in two segments: before the middle point it shrinks from
            // the max width, and after it from the middle width, reaching mWidthWhenMin at percent
            // 1.
            if (mCurrentPercent < mPercentWhenMiddle) {
                width = mWidthWhenMax.toFloat()
                // For example, max 1080, middle 1060 and percent 0.25 give an offset of 5, so the
                // width is 1075.
                offset = (mWidthWhenMax - mWidthWhenMiddle) * mCurrentPercent
            } else {
                width = mWidthWhenMiddle.toFloat()
                // The percent is rescaled over the second segment, so middle 1060, min 160,
                // mPercentWhenMiddle 0.5 and percent 0.75 give 900 * 0.25 / 0.5 = 450, and the
                // width is 610.
                offset = (mWidthWhenMiddle - mWidthWhenMin) * (mCurrentPercent - mPercentWhenMiddle) / (1f - mPercentWhenMiddle)
            }
            val widthTemp = width - offset



            // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, and the computed width applies only
            // above percent 0.
            if (mCurrentPercent == 0f) { /** during MAX state, not MIN state */
                findViewById<FrameLayout>(ViewIds.frameTopMainPlayer).reWidth(-1)
            } else {
                findViewById<FrameLayout>(ViewIds.frameTopMainPlayer).reWidth(widthTemp.toInt())
            }
        }




        fun setupClickListeners() {
            findViewById<SeekBar>(ViewIds.minimisedMainPlayerThinSeekBar)?.setOnTouchListener(NoOpTouchListener)

            // Every control exists in both the half and the full minimised layout, and both copies
            // share one listener.
            findViewById<ImageView>(ViewIds.minimisedMainPlayerMorphButton)?.setOnClickListener(MorphButtonClickListener)
            findViewById<ImageView>(ViewIds.minimisedMainPlayerMorphButtonFull)?.setOnClickListener(MorphButtonFullClickListener)

            findViewById<ImageButton>(ViewIds.minimisedMainPlayerPrevious)?.setOnClickListener(PreviousClickListener)
            findViewById<ImageButton>(ViewIds.minimisedMainPlayerForward)?.setOnClickListener(ForwardClickListener)

            findViewById<ImageButton>(ViewIds.minimisedMainPlayerPreviousFull)?.setOnClickListener(PreviousFullClickListener)
            findViewById<ImageButton>(ViewIds.minimisedMainPlayerForwardFull)?.setOnClickListener(ForwardFullClickListener)

            findViewById<ConstraintLayout>(ViewIds.minimisedMainPlayerFullLayout)?.setOnClickListener(FullLayoutClickListener)

            findViewById<ConstraintLayout>(ViewIds.minimisedMainPlayerHalfLayout)?.setOnClickListener(HalfLayoutClickListener)

        }

        /**
         * When showHalf is true the half layout shows, when false the full one shows, and when
         * null both stay unchanged while the radius and the seek bar still update.
         */
        fun applyMinimiseState(minimise :Boolean = true, showHalf :Boolean? = false){
            if(minimise){
                if(showHalf == true){
                    findViewById<ConstraintLayout>(ViewIds.minimisedMainPlayerHalfLayout)?.visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.minimisedMainPlayerFullLayout)?.visibility = View.GONE
                }
                if(showHalf == false){
                    findViewById<ConstraintLayout>(ViewIds.minimisedMainPlayerHalfLayout)?.visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.minimisedMainPlayerFullLayout)?.visibility = View.VISIBLE

                }
                // 6dp is converted to pixels for this display, so the corners are rounded only
                // while minimised.
                findViewById<MaterialCardView>(ViewIds.mainPlayerMaterialCardView)?.radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics
                )
                findViewById<SeekBar>(ViewIds.minimisedMainPlayerThinSeekBar)?.visibility = View.VISIBLE
            } else {
                findViewById<MaterialCardView>(ViewIds.mainPlayerMaterialCardView)?.radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics
                )
                findViewById<ConstraintLayout>(ViewIds.minimisedMainPlayerHalfLayout)?.visibility = View.GONE
                findViewById<ConstraintLayout>(ViewIds.minimisedMainPlayerFullLayout)?.visibility = View.GONE
                findViewById<SeekBar>(ViewIds.minimisedMainPlayerThinSeekBar)?.visibility = View.GONE


            }
        }

        fun setTitles(videoName: String, playlistTitle: String) {
            // The name goes into both minimised layouts, so whichever bar applyMinimiseState shows
            // is current.
            findViewById<TextView>(ViewIds.minimiseTitle)?.text = videoName
            findViewById<TextView>(ViewIds.minimiseHalfTitle)?.text = videoName
        }






        fun setMorphState(isVideoPlaying: Boolean) {
            val state = when(isVideoPlaying) {
               true -> MorphButtonStates.Companion.getPlayingState()
               else -> MorphButtonStates.Companion.getStoppedState()
            }
            // Both buttons get the same state, and true merges it with the view's own drawable
            // state.
            findViewById<ImageView>(ViewIds.minimisedMainPlayerMorphButton)?.setImageState(state, true)
            findViewById<ImageView>(ViewIds.minimisedMainPlayerMorphButtonFull)?.setImageState(state, true)
        }
    }
