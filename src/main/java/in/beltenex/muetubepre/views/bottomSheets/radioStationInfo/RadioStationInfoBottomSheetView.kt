/*
 * Bottom sheet that shows one radio station with its track history and offers play, favourite,
 * share, refresh and setting the station on the stored weekday alarms. Callers bind a station
 * through bindRadioStation, which first resets every view and colour, then tints the sheet from
 * the station's favicon palette and wires each button to that station. When the station has no
 * stored orb url, a hidden web view is added to look it up; the found url is saved on the station
 * and feeds the track history view. The alarm list is loaded once per bind into a shared list that
 * the day picker and the all-alarms button change in place and write back whole through
 * saveAlarmList.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.FragmentManager
import ca.fentatec.materialdaypicker.MaterialDayPicker
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity
import `in`.beltenex.muetubepre.database.alarm.AlarmRepository
import `in`.beltenex.muetubepre.database.radio.station.RadioStationRepository
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import `in`.beltenex.muetubepre.views.webViews.RadioStationWebView as RadioStationTryGetWebView
import net.cachapa.expandablelayout.ExpandableLayout
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

class RadioStationInfoBottomSheetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The station currently bound; null between resetViews and the assignment in bindRadioStation,
     * and any null here yields empty alarm titles and the outline star.
     */
    var radioStationEntityModel: StationEntity? = null
    /**
     * Created on the first loadAlarmList call and kept for saveAlarmList; before that,
     * saveAlarmList writes nothing.
     */
    var alarmEntityRepo: AlarmRepository? = null

    var bottom_sheet_long_press: ConstraintLayout? = null
    var thumbnailAndTitle: ConstraintLayout? = null
    var titleBar: ConstraintLayout? = null
    var gradientView: View? = null
    var longPressImageView: ImageView? = null
    var alertTitle: TextView? = null
    var spacer: View? = null
    var shuffleFab: FloatingActionButton? = null
    var shuffleFabDummyBackground: View? = null
    var stationFavouriteFab: FloatingActionButton? = null
    var stationFavouriteFabDummyBackground: View? = null
    var longPressRefresh: ConstraintLayout? = null
    var refreshImageView: ImageView? = null
    var refreshTextView: TextView? = null
    var longPressSetSongAsAlarm: ConstraintLayout? = null
    var setSongAsAlarmExpandableLayout: ExpandableLayout? = null
    var setSongAsAlarmImageView: ImageView? = null
    var setSongAsAlarmTextView: TextView? = null
    var setAsAllAlarmsDaysOfWeekMaterialDayPicker: MaterialDayPicker? = null
    var setAsAllAlarmsMaterialButton: MaterialButton? = null
    var longPressShare: ImageButton? = null

    /**
     * Holds the hidden lookup web view that bindRadioStation adds; destroyWebViews empties it.
     */
    var junkRadioStationGetLinkViewFrameLayout: FrameLayout? = null

    var radioStationInfoTrackHistoryView: RadioStationInfoTrackHistoryView? = null

    /**
     * Alarms loaded for the current bind and edited in place by the alarm editor; saveAlarmList
     * writes this whole list, so it must be filled by loadAlarmList before edits are saved.
     */
    var alarmListModel: ArrayList<AlarmEntity>

    /**
     * Holds the pending alarm load; resetViews clears it so a slow load from an earlier bind is
     * dropped.
     */
    val disposable = CompositeDisposable()

    init {
        inflate(context, R.layout.bottom_sheet_radio_station_info, this)

        alarmListModel = arrayListOf()

        bottom_sheet_long_press = findViewById(R.id.bottom_sheet_long_press)
        thumbnailAndTitle = findViewById(R.id.thumbnailAndTitle)
        titleBar = findViewById(R.id.titleBar)
        gradientView = findViewById(R.id.gradientView)
        longPressImageView = findViewById(R.id.longPressImageView)
        alertTitle = findViewById(R.id.alertTitle)
        spacer = findViewById(R.id.spacer)
        shuffleFab = findViewById(R.id.playNowFab)
        shuffleFabDummyBackground = findViewById(R.id.playNowFabDummyBackground)
        stationFavouriteFab = findViewById(R.id.stationFavouriteFab)
        stationFavouriteFabDummyBackground =
            findViewById(R.id.stationFavouriteFabDummyBackground)
        longPressRefresh = findViewById(R.id.longPressRefresh)
        refreshImageView = findViewById(R.id.refreshImageView)
        refreshTextView = findViewById(R.id.refreshTextView)
        longPressSetSongAsAlarm = findViewById(R.id.longPressSetSongAsAlarm)
        setSongAsAlarmExpandableLayout = findViewById(R.id.setSongAsAlarmExpandableLayout)
        setSongAsAlarmImageView = findViewById(R.id.setSongAsAlarmImageView)
        setSongAsAlarmTextView = findViewById(R.id.setSongAsAlarmTextView)
        setAsAllAlarmsDaysOfWeekMaterialDayPicker =
            findViewById(R.id.setAsAllAlarmsDaysOfWeekMaterialDayPicker)
        setAsAllAlarmsMaterialButton = findViewById(R.id.setAsAllAlarmsMaterialButton)
        longPressShare = findViewById(R.id.longPressShare)

        // The same fixed dark tint is set again in resetViews and in the palette callback, so the
        // play button's background never follows the station colours.
        shuffleFab?.backgroundTintList = ColorStateList.valueOf(
            App.AppContext.resources.getColour(R.color.colorVideoExtraDarkGrey)
        )

        // Translated Strings
        if (!FunctionHelper.isDeviceLanguage()) {
            // Only when the app language differs from the device's are these texts replaced from
            // the language context; otherwise the layout's own text stays.
            setSongAsAlarmTextView?.text = App.getLanguageContext().getString(R.string.set_song_as_alarm)
            setAsAllAlarmsMaterialButton?.text =
                App.getLanguageContext().getString(R.string.set_this_song_on_all_alarms)
        }

        junkRadioStationGetLinkViewFrameLayout =
            findViewById(R.id.junkRadioStationGetLinkViewFrameLayout)

        radioStationInfoTrackHistoryView = findViewById(R.id.radioStationInfoTrackHistoryView)
    }

    /**
     * Replaces the list contents with the repository's alarms once the single succeeds, dropping
     * null entries; on error the list keeps whatever it held before.
     */
    private fun loadAlarmList() {
        if (alarmEntityRepo == null) alarmEntityRepo = AlarmRepository()
        disposable.add(
            alarmEntityRepo!!.getAllEntriesSingle()!!
                .subscribeWith(object : DisposableSingleObserver<List<AlarmEntity>>() {
                    override fun onSuccess(playlistVideoEntityModels: List<AlarmEntity>) {
                        alarmListModel.clear()
                        val playlistListModel = playlistVideoEntityModels.filterNotNull()
                        alarmListModel.addAll(playlistListModel)
                    }

                    override fun onError(e: Throwable) {
                    }
                })
        )
    }

    /**
     * Writes every alarm in alarmListModel back through the repository, then asks the main
     * activity to refresh its inverse buttons even if no repository exists yet.
     */
    fun saveAlarmList() {
        alarmEntityRepo?.replaceAll(alarmListModel)
        App.mainActivity?.updateInverseButtons()
    }

    /**
     * A null station falls into the else branch, so the outline star shows while nothing is bound,
     * as after resetViews.
     */
    fun updateFavouriteIcon() {
        stationFavouriteFab?.setImageDrawable(
            App.AppContext.resources.getDrawableNew(
                when (radioStationEntityModel?.isFavourite) {
                    true -> R.drawable.ic_star_filled_2
                    else -> R.drawable.ic_star_outline_2
                }
            )
        )
    }

    /**
     * Steps run in a fixed order: old web views go first, resetViews nulls the station, and only
     * then is the new station assigned, because applyThumbnailColors dereferences it with !! and
     * would fail before the assignment.
     */
    fun bindRadioStation(radioStationEntityModel: StationEntity, fm: FragmentManager) {
        destroyWebViews()

        this.resetViews()
        setAlarmEditorVisible(false)
        bottom_sheet_long_press?.visibility = View.INVISIBLE
        // The sheet stays hidden for 250 ms to avoid showing stale content; if the view has no
        // handler yet, the post is skipped and the palette callback makes it visible instead.
        this.handler?.postDelayed({ bottom_sheet_long_press?.visibility = View.VISIBLE }, 250)
        this.radioStationEntityModel = radioStationEntityModel
        applyThumbnailColors()
        radioStationInfoTrackHistoryView?.setupView(fm)
        // A non-empty url is stored on the station, saved, and used to load the track history, so
        // the next bind of this station skips the web view lookup; an empty url just clears the
        // track list.
        val onOrbUrlFound: (String) -> Unit = { url: String ->
            if (url.isNotEmpty()) {
                radioStationEntityModel.orbUrl = url
                RadioStationRepository().update(radioStationEntityModel)
                radioStationInfoTrackHistoryView?.loadStation(radioStationEntityModel.orbUrl)
            } else {
                radioStationInfoTrackHistoryView?.resetTracks()
                this.radioStationEntityModel
            }
        }

        // Without a known url, a hidden web view looks it up first
        if (radioStationEntityModel.orbUrl.isEmpty()) {
            val webView = RadioStationTryGetWebView(context)

            webView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The web view must sit in the frame layout so that destroyWebViews can find and
            // destroy it on the next bind.
            junkRadioStationGetLinkViewFrameLayout?.addView(webView)
            webView.searchRadioStation(
                radioStationEntityModel, onOrbUrlFound
            )

        } else {
            // The stored url is used directly, with no web view involved.
            radioStationInfoTrackHistoryView?.loadStation(radioStationEntityModel.orbUrl)
        }

        // Loaded on every bind because resetViews cleared any earlier pending load.
        loadAlarmList()

        alertTitle?.text = this.radioStationEntityModel?.name
        // Tapping the title copies the station name, read back from the text view, to the
        // clipboard.
        alertTitle?.setOnClickListener {
            FunctionHelper.copyToClipboard(alertTitle!!.text.toString())
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.copied_to_clipboard))
        }

        // Share sends only the station name; as with favourite and play, the sheet closes unless
        // dismissPopover is set to false.
        longPressShare?.setOnClickListener {
            this.radioStationEntityModel?.let { FunctionHelper.share(text = it.name) }
            if (!"dismissPopover".toSharedPrefBoolean(true)) {
                return@setOnClickListener
            }

            App.mainActivity?.hideControlsSheet()
        }

        longPressSetSongAsAlarm?.setOnClickListener {
            setAlarmEditorVisible(setSongAsAlarmExpandableLayout?.isExpanded() == false)
        }

        // Refresh asks the main activity's track info to fetch the station again by its uuid and
        // always closes the sheet, unlike share and favourite; with no station bound nothing
        // happens.
        longPressRefresh?.setOnClickListener {
            val station = this.radioStationEntityModel
            if (station != null) {
                val trackInfo = App.mainActivity?.getCurrentTrackInfo()
                trackInfo?.getRadioStationsByUUIDPublic(station.stationuuid, true)
                App.mainActivity?.hideControlsSheet()
            }
        }

        updateFavouriteIcon()
        // The random range is inclusive, giving a whole number from 0 to 360 degrees; the fab and
        // its dummy background get the same angle so they stay aligned.
        val randomRotation = (0..360).random().toFloat()
        stationFavouriteFab?.rotation = randomRotation
        stationFavouriteFabDummyBackground?.rotation = randomRotation

        stationFavouriteFab?.setOnClickListener {
            toggleFavourite()
            if (!"dismissPopover".toSharedPrefBoolean(true)) {
                return@setOnClickListener
            }

            App.mainActivity?.hideControlsSheet()
        }

        // A fresh listener captures this station, so play always targets the station bound last.
        shuffleFab?.setOnClickListener(PlayNowClickListener(radioStationEntityModel))
    }

    /**
     * Showing the editor hides the track history, refresh and play controls and installs the day
     * picker and button handlers; hiding it restores those views and detaches both handlers, so no
     * alarm edit can happen while the editor is closed.
     */
    fun setAlarmEditorVisible(visible: Boolean) {
        if (visible) {
            FunctionHelper.logTouchEvent("setPlaylistAsAlarm")

            radioStationInfoTrackHistoryView?.visibility = View.GONE

            setSongAsAlarmExpandableLayout?.expand()
            longPressRefresh?.visibility = View.GONE
            shuffleFab?.visibility = View.GONE

            // Each picked day points that day's alarm at this station, then the day is unpicked again
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.setDaySelectionChangedListener { selectedDays ->
                if (selectedDays.contains(MaterialDayPicker.Weekday.MONDAY)) {
                    // Weekdays map to dayOfWeek as Sunday 1, Monday 2 through Saturday 7; picking
                    // Wednesday, for example, edits the alarm with dayOfWeek 4. singleOrNull
                    // yields null when no alarm or more than one alarm has that day, and then
                    // nothing changes for it.
                    alarmListModel.singleOrNull { it.dayOfWeek == 2 }?.videoUrl =
                        radioStationEntityModel?.stationuuid ?: ""
                    alarmListModel.singleOrNull { it.dayOfWeek == 2 }?.alarmTitle =
                        radioStationEntityModel?.name ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.MONDAY)
                }
                if (selectedDays.contains(MaterialDayPicker.Weekday.TUESDAY)) {
                    alarmListModel.singleOrNull { it.dayOfWeek == 3 }?.videoUrl =
                        radioStationEntityModel?.stationuuid ?: ""
                    alarmListModel.singleOrNull { it.dayOfWeek == 3 }?.alarmTitle =
                        radioStationEntityModel?.name ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.TUESDAY)
                }
                if (selectedDays.contains(MaterialDayPicker.Weekday.WEDNESDAY)) {
                    alarmListModel.singleOrNull { it.dayOfWeek == 4 }?.videoUrl =
                        radioStationEntityModel?.stationuuid ?: ""
                    alarmListModel.singleOrNull { it.dayOfWeek == 4 }?.alarmTitle =
                        radioStationEntityModel?.name ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.WEDNESDAY)
                }
                if (selectedDays.contains(MaterialDayPicker.Weekday.THURSDAY)) {
                    alarmListModel.singleOrNull { it.dayOfWeek == 5 }?.videoUrl =
                        radioStationEntityModel?.stationuuid ?: ""
                    alarmListModel.singleOrNull { it.dayOfWeek == 5 }?.alarmTitle =
                        radioStationEntityModel?.name ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.THURSDAY)
                }
                if (selectedDays.contains(MaterialDayPicker.Weekday.FRIDAY)) {
                    alarmListModel.singleOrNull { it.dayOfWeek == 6 }?.videoUrl =
                        radioStationEntityModel?.stationuuid ?: ""
                    alarmListModel.singleOrNull { it.dayOfWeek == 6 }?.alarmTitle =
                        radioStationEntityModel?.name ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.FRIDAY)
                }
                if (selectedDays.contains(MaterialDayPicker.Weekday.SATURDAY)) {
                    alarmListModel.singleOrNull { it.dayOfWeek == 7 }?.videoUrl =
                        radioStationEntityModel?.stationuuid ?: ""
                    alarmListModel.singleOrNull { it.dayOfWeek == 7 }?.alarmTitle =
                        radioStationEntityModel?.name ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.SATURDAY)
                }
                if (selectedDays.contains(MaterialDayPicker.Weekday.SUNDAY)) {
                    alarmListModel.singleOrNull { it.dayOfWeek == 1 }?.videoUrl =
                        radioStationEntityModel?.stationuuid ?: ""
                    alarmListModel.singleOrNull { it.dayOfWeek == 1 }?.alarmTitle =
                        radioStationEntityModel?.name ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.SUNDAY)
                }

                // The whole list is saved after every selection change, not only for the days just
                // picked.
                saveAlarmList()
                FunctionHelper.logTouchEvent("materialDayPickerChanged")
            }

            // Points every loaded alarm at this station, with empty strings if no station is
            // bound, saves, and closes the editor, which also removes this handler.
            setAsAllAlarmsMaterialButton?.setOnClickListener {
                alarmListModel.forEach {
                    it.videoUrl = radioStationEntityModel?.stationuuid ?: ""
                    it.alarmTitle = radioStationEntityModel?.name ?: ""
                }

                saveAlarmList()

                FunctionHelper.logTouchEvent("allAlarmsChanged")
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.all_alarms_set_to_this_song))
                setAlarmEditorVisible(false)
            }
        } else {
            radioStationInfoTrackHistoryView?.visibility = View.VISIBLE
            longPressSetSongAsAlarm?.visibility = View.VISIBLE
            setSongAsAlarmExpandableLayout?.collapse()
            longPressRefresh?.visibility = View.VISIBLE
            shuffleFab?.visibility = View.VISIBLE

            // The no-op listener goes in before clearSelection so that clearing the picked days
            // cannot write alarms through the old listener, should clearing trigger it.
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.setDaySelectionChangedListener { }

            setAsAllAlarmsMaterialButton?.setOnClickListener(null)

            // Every day disabled while editing is enabled again, so the next time the editor opens
            // it starts with all seven days pickable.
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.clearSelection()
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.enableDay(MaterialDayPicker.Weekday.MONDAY)
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.enableDay(MaterialDayPicker.Weekday.TUESDAY)
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.enableDay(MaterialDayPicker.Weekday.WEDNESDAY)
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.enableDay(MaterialDayPicker.Weekday.THURSDAY)
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.enableDay(MaterialDayPicker.Weekday.FRIDAY)
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.enableDay(MaterialDayPicker.Weekday.SATURDAY)
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.enableDay(MaterialDayPicker.Weekday.SUNDAY)
        }
    }

    /**
     * The toast follows the new value: a station going from not favourite to favourite shows
     * "added to favourites", and the icon is redrawn to match.
     */
    fun toggleFavourite() {
        radioStationEntityModel?.let { it.isFavourite = !it.isFavourite }
        RadioStationRepository().update(radioStationEntityModel)

        FunctionHelper.showToastAndLog(
            App.getLanguageContext().getString(
                when (radioStationEntityModel?.isFavourite) {
                    true -> R.string.added_to_favourites
                    else -> R.string.removed_from_favourites
                }
            )
        )
        updateFavouriteIcon()
    }

    /**
     * bindRadioStation calls this before adding its own web view, so at most one lookup web view
     * from a bind sits in the frame at a time.
     */
    fun destroyWebViews() {
        // Every web view is destroyed here, finished or not. removeAllViews below then detaches
        // every child.
        junkRadioStationGetLinkViewFrameLayout?.children?.filter { it is RadioStationTryGetWebView }
            ?.forEach {
                (it as RadioStationTryGetWebView).destroy()
            }

        junkRadioStationGetLinkViewFrameLayout?.removeAllViews()
    }

    /**
     * Requires a bound station, since the favicon is read with !!; the callback gives foreground
     * colours to text and icons and background colours to surfaces, mirroring the neutral colours
     * set in resetViews.
     */
    fun applyThumbnailColors() {
        if (longPressImageView == null) return

        FunctionHelper.getBitmapPaletteColor(
            radioStationEntityModel!!.favicon,
            longPressImageView!!
        ) { bitmap: Bitmap?, foregroundColor: Int, backgroundColor: Int ->
            refreshImageView?.setColorFilter(foregroundColor)
            refreshTextView?.setTextColor(foregroundColor)
            setSongAsAlarmImageView?.setColorFilter(foregroundColor)
            setSongAsAlarmTextView?.setTextColor(foregroundColor)
            bottom_sheet_long_press?.setBackgroundColor(backgroundColor)
            // The play button gets the background colour on its icon over a fixed dark tint, while
            // its dummy background takes the foreground colour.
            shuffleFab?.setColorFilter(backgroundColor)
            shuffleFab?.backgroundTintList = ColorStateList.valueOf(
                App.AppContext.resources.getColour(R.color.colorVideoExtraDarkGrey)
            )
            shuffleFabDummyBackground?.backgroundTintList =
                ColorStateList.valueOf(foregroundColor)
            stationFavouriteFab?.setColorFilter(foregroundColor)
            stationFavouriteFab?.backgroundTintList =
                ColorStateList.valueOf(foregroundColor)
            stationFavouriteFabDummyBackground?.backgroundTintList =
                ColorStateList.valueOf(backgroundColor)
            // Making the sheet visible here also covers binds where the delayed post in
            // bindRadioStation never ran.
            bottom_sheet_long_press?.visibility = View.VISIBLE
            if (gradientView != null) {
                // Fades from transparent at the top into the palette background at the bottom, so
                // the thumbnail blends into the sheet colour.
                val gd = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                        App.AppContext.resources.getColour(android.R.color.transparent),
                        backgroundColor
                    )
                )

                ViewCompat.setBackground(gradientView!!, gd)
                gradientView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns the sheet to neutral colours, whitewash for text and icons and grey for surfaces,
     * and empties the title and image so nothing from the previous station shows while the next
     * one loads.
     */
    fun resetViews() {
        // clear keeps the composite usable for the next loadAlarmList, unlike dispose, which would
        // reject later additions.
        disposable.clear()
        // The station is nulled before updateFavouriteIcon further down, so the star is reset to
        // its outline form.
        radioStationEntityModel = null
        setAlarmEditorVisible(false)
        val whiteWashColour =
            App.AppContext.resources.getColour(R.color.colorWhiteWashed)
        val darkColour =
            App.AppContext.resources.getColour(R.color.colorVideoGrey)
        alertTitle?.text = ""
        val gradient = gradientView
        if (gradient != null) {
            val gd = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    App.AppContext.resources.getColour(android.R.color.transparent),
                    darkColour
                )
            )
            ViewCompat.setBackground(gradient, gd)
        }
        longPressImageView?.setImageDrawable(null)
        setSongAsAlarmImageView?.setColorFilter(whiteWashColour)
        setSongAsAlarmTextView?.setTextColor(
            whiteWashColour
        )
        refreshImageView?.setColorFilter(whiteWashColour)
        refreshTextView?.setTextColor(whiteWashColour)
        bottom_sheet_long_press?.setBackgroundColor(
            darkColour
        )
        shuffleFab?.setColorFilter(darkColour)
        shuffleFab?.backgroundTintList = ColorStateList.valueOf(
            App.AppContext.resources.getColour(R.color.colorVideoExtraDarkGrey)
        )
        shuffleFabDummyBackground?.backgroundTintList =
            ColorStateList.valueOf(
                whiteWashColour
            )
        updateFavouriteIcon()
        stationFavouriteFab?.setColorFilter(whiteWashColour)
        stationFavouriteFab?.backgroundTintList =
            ColorStateList.valueOf(
                whiteWashColour
            )
        stationFavouriteFabDummyBackground?.backgroundTintList =
            ColorStateList.valueOf(
                darkColour
            )

        radioStationInfoTrackHistoryView?.refreshPages()
    }
}
