/*
 * Shows a playlist's long-press actions as a bottom sheet view that is rebound each time
 * showPlaylist is called. showPlaylist resets colours and the alarm panel, stores the playlist id
 * and title, starts an Rx load of all alarm entities into alarmListModel, and wires buttons that
 * pass the playlist to App.mainActivity. It then starts a coroutine that downloads JSON for the
 * playlist, replaces the title and thumbnail URL, and has applyPalette recolour the sheet from the
 * thumbnail. setAlarmControlsVisible swaps the action rows for a day picker and a button that
 * write the playlist into alarmListModel and save it through saveAlarmsAndRefresh. playlistId,
 * playlistTitle, playlistThumbnailURL and alarmListModel are shared by all of these and are
 * overwritten on each opening.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ca.fentatec.materialdaypicker.MaterialDayPicker

import com.github.florent37.shapeofview.shapes.CircleView
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.reflect.TypeToken

import androidx.core.view.ViewCompat

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity
import `in`.beltenex.muetubepre.database.alarm.AlarmRepository
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.models.VideoIDJsonInfo
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour

import java.net.URL
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.cachapa.expandablelayout.ExpandableLayout

class LongPressPlaylistBottomSheetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Every view reference is nullable because findViewById returns null for an id missing from
     * the layout. All uses go through ?., so a missing view is skipped instead of throwing.
     */
    var bottom_sheet_long_press: ConstraintLayout? = null
    var thumbnailAndTitle: ConstraintLayout? = null
    var titleBar: ConstraintLayout? = null
    var gradientView: View? = null
    var longPressImageView: ImageView? = null
    var alertTitle: TextView? = null
    var spacer: View? = null
    var longPressLoad: ConstraintLayout? = null
    var loadImageView: ImageView? = null
    var loadTextView: TextView? = null
    var longPressViewPlaylist: ConstraintLayout? = null
    var viewPlaylistImageView: ImageView? = null
    var viewPlaylistTextView: TextView? = null
    var longPressAddToLibrary: ConstraintLayout? = null
    var addToLibraryImageView: ImageView? = null
    var addToLibraryTextView: TextView? = null
    var shuffleFab: FloatingActionButton? = null
    var shuffleAddFABCircleView: CircleView? = null
    var shuffleAddFABImageView: ImageView? = null
    /**
     * Tinted with the sheet's background colour in both applyPalette and resetViews, so it always
     * matches the area behind the shuffle button.
     */
    var shuffleFabDummyBackground: View? = null
    var playNowFab: FloatingActionButton? = null
    var playNowAddFABCircleView: CircleView? = null
    var playNowAddFABImageView: ImageView? = null
    var longPressSetSongAsAlarm: ConstraintLayout? = null
    var setSongAsAlarmExpandableLayout: ExpandableLayout? = null
    var setSongAsAlarmImageView: ImageView? = null
    var setSongAsAlarmTextView: TextView? = null
    var setAsAllAlarmsDaysOfWeekMaterialDayPicker: MaterialDayPicker? = null
    var setAsAllAlarmsMaterialButton: MaterialButton? = null
    var longPressShare: ImageButton? = null

    /**
     * Empty until sortOutTitle parses thumbnail_url. applyPalette loads the image from this value,
     * so it only has a real image to work with after the fetch has filled it in.
     */
    var playlistThumbnailURL = ""

    var playlistId: String? = null  // Set when opened
    /**
     * Starts as the title passed to showPlaylist and is replaced by sortOutTitle with the fetched
     * title, or "" when the JSON title is null. The alarm listeners read it when clicked, so they
     * store whichever value is current at that moment.
     */
    var playlistTitle: String? = null

    /**
     * In-memory copy of every alarm row. loadAlarmEntities fills it, the alarm listeners edit
     * entries in place, and saveAlarmsAndRefresh hands the whole list to replaceAll.
     */
    var alarmListModel: ArrayList<AlarmEntity> = ArrayList()
    /**
     * Created lazily by loadAlarmEntities; until then saveAlarmsAndRefresh does nothing because of
     * the ?. call.
     */
    var alarmEntityRepo: AlarmRepository? = null
    /**
     * Holds the alarm-load subscription. resetViews clears it, so a result from an earlier opening
     * is disposed instead of landing after a new opening has started.
     */
    val disposable = CompositeDisposable()

    init {
        // Attaches the layout's children to this view; it must run before the findViewById calls
        // below or they would all return null.
        inflate(context, R.layout.bottom_sheet_long_press_playlist, this)

        bottom_sheet_long_press = findViewById(R.id.bottom_sheet_long_press)
        thumbnailAndTitle = findViewById(R.id.thumbnailAndTitle)
        titleBar = findViewById(R.id.titleBar)
        gradientView = findViewById(R.id.gradientView)
        longPressImageView = findViewById(R.id.longPressImageView)
        alertTitle = findViewById(R.id.alertTitle)
        spacer = findViewById(R.id.spacer)
        longPressLoad = findViewById(R.id.longPressLoad)
        loadImageView = findViewById(R.id.loadImageView)
        loadTextView = findViewById(R.id.loadTextView)
        longPressViewPlaylist = findViewById(R.id.longPressViewPlaylist)
        viewPlaylistImageView = findViewById(R.id.viewPlaylistImageView)
        viewPlaylistTextView = findViewById(R.id.viewPlaylistTextView)
        longPressAddToLibrary = findViewById(R.id.longPressAddToLibrary)
        addToLibraryImageView = findViewById(R.id.addToLibraryImageView)
        addToLibraryTextView = findViewById(R.id.addToLibraryTextView)
        shuffleFab = findViewById(R.id.shuffleFab)
        shuffleFabDummyBackground = findViewById(R.id.shuffleFabDummyBackground)
        playNowFab = findViewById(R.id.playNowFab)
        shuffleAddFABCircleView = findViewById(R.id.shuffleAddFABCircleView)
        shuffleAddFABImageView = findViewById(R.id.shuffleAddFABImageView)
        playNowAddFABCircleView = findViewById(R.id.playNowAddFABCircleView)
        playNowAddFABImageView = findViewById(R.id.playNowAddFABImageView)
        longPressSetSongAsAlarm = findViewById(R.id.longPressSetSongAsAlarm)
        setSongAsAlarmExpandableLayout = findViewById(R.id.setSongAsAlarmExpandableLayout)
        setSongAsAlarmImageView = findViewById(R.id.setSongAsAlarmImageView)
        setSongAsAlarmTextView = findViewById(R.id.setSongAsAlarmTextView)
        setAsAllAlarmsDaysOfWeekMaterialDayPicker =
            findViewById(R.id.setAsAllAlarmsDaysOfWeekMaterialDayPicker)
        setAsAllAlarmsMaterialButton = findViewById(R.id.setAsAllAlarmsMaterialButton)
        longPressShare = findViewById(R.id.longPressShare)

        // FAB backgrounds start out white
        shuffleFab?.backgroundTintList = ColorStateList.valueOf(
            App.AppContext.resources.getColour(R.color.colorWhite)
        )
        playNowFab?.backgroundTintList = ColorStateList.valueOf(
            App.AppContext.resources.getColour(R.color.colorWhite)
        )

        // Standard labels unless the alternate labels are in use
        if (!FunctionHelper.isDeviceLanguage()) {
            addToLibraryTextView?.text = App.AppContext.resources.getString(R.string.add_to_library)
            setSongAsAlarmTextView?.text = App.AppContext.resources.getString(R.string.set_song_as_alarm)
            setAsAllAlarmsMaterialButton?.text =
                App.AppContext.resources.getString(R.string.set_this_song_on_all_alarms)
        }
    }

    /**
     * Subscribes to the repository's single emission of all alarms. No scheduler is chosen here,
     * so the thread that delivers the result depends on the Single that getAllEntriesSingle
     * returns. The !! throws if that call returns null.
     */
    private fun loadAlarmEntities() {
        if (alarmEntityRepo == null) alarmEntityRepo = AlarmRepository()
        disposable.add(alarmEntityRepo!!.getAllEntriesSingle()!!
            .subscribeWith(object : DisposableSingleObserver<List<AlarmEntity>>() {
                // Clearing first and then adding makes the list match the repository rows exactly,
                // with no leftovers from a previous opening. The list object is kept and only its
                // contents change.
                override fun onSuccess(playlistVideoEntityModels: List<AlarmEntity>) {
                    alarmListModel.clear()
                    alarmListModel.addAll(playlistVideoEntityModels.toList())
                }

                override fun onError(e: Throwable) {
                    // Errors are ignored; the list keeps its current content
                }
            }))
    }

    /**
     * Writes the full list back, replacing what is stored, then asks the main activity to refresh
     * its buttons. Either step is skipped if its receiver is null.
     */
    fun saveAlarmsAndRefresh() {
        alarmEntityRepo?.replaceAll(alarmListModel)
        App.mainActivity?.updateInverseButtons()
    }

    /**
     * The order matters here. Views are reset first, which cancels any pending alarm load and
     * restores default colours. Then the fields are set, alarms are loaded, listeners are bound
     * and the title fetch starts. The click lambdas below capture the playlistId and playlistTitle
     * parameters. The alarm listeners in setAlarmControlsVisible read the fields instead.
     */
    fun showPlaylist(playlistId: String, playlistTitle: String) {
        resetViews()
        setAlarmControlsVisible(false)

        // Hide while resetting
        bottom_sheet_long_press?.visibility = View.INVISIBLE
        // getHandler is null while the view is not attached to a window, and then this delayed
        // show never runs. In that case the sheet stays hidden until applyPalette sets it visible.
        // Otherwise it reappears 250 ms later.
        handler?.postDelayed({
            bottom_sheet_long_press?.visibility = View.VISIBLE
        }, 250)

        this.playlistId = playlistId
        this.playlistTitle = playlistTitle

        loadAlarmEntities()

        alertTitle?.text = this.playlistTitle  // Use opening data for immediate feedback
        // Copies the text shown when clicked, which may already be the fetched title rather than
        // the one passed in.
        alertTitle?.setOnClickListener {
            FunctionHelper.copyToClipboard(alertTitle!!.text.toString())
            FunctionHelper.showToastAndLog(App.AppContext.resources.getString(R.string.copied_to_clipboard))
        }

        // Hook up various buttons
        longPressShare?.setOnClickListener {
            App.mainActivity?.searchPlaylist(playlistId)

            // The sheet closes only when the "dismissPopover" preference is true; when the
            // preference is unset it defaults to true. The same rule applies to every action below
            // except view playlist.
            if (Prefs.getBoolean("dismissPopover", true)) {
                App.mainActivity?.hideSettingsSheet()
            }
        }
        // Always closes the sheet, whatever the dismissPopover preference says.
        longPressViewPlaylist?.setOnClickListener {
            App.mainActivity?.loadPlaylist(playlistId)
            App.mainActivity?.hideSettingsSheet()
        }
        longPressAddToLibrary?.setOnClickListener {
            App.mainActivity?.addPlaylistToLibrary(playlistId, playlistTitle)

            if (Prefs.getBoolean("dismissPopover", true)) {
                App.mainActivity?.hideSettingsSheet()
            }
        }
        // Calls the same method as playNowFab with an extra third true argument.
        longPressLoad?.setOnClickListener {
            App.mainActivity?.extractPlaylist(playlistId, true, true)

            if (Prefs.getBoolean("dismissPopover", true)) {
                App.mainActivity?.hideSettingsSheet()
            }
        }
        // Toggles the panel. If the layout is expanded, false is passed and the panel collapses.
        // If it is collapsed, true is passed and it expands. If the layout is null, null == false
        // is false, so the call collapses.
        longPressSetSongAsAlarm?.setOnClickListener {
            setAlarmControlsVisible(setSongAsAlarmExpandableLayout?.isExpanded() == false)
        }
        shuffleFab?.setOnClickListener {
            App.mainActivity?.startPlaylist(playlistId, true, true)

            if (Prefs.getBoolean("dismissPopover", true)) {
                App.mainActivity?.hideSettingsSheet()
            }
        }
        playNowFab?.setOnClickListener {
            App.mainActivity?.extractPlaylist(playlistId, true)

            if (Prefs.getBoolean("dismissPopover", true)) {
                App.mainActivity?.hideSettingsSheet()
            }
        }

        // Cleared so that a palette applied before the new fetch finishes cannot load the previous
        // playlist's thumbnail.
        playlistThumbnailURL = ""

        // Launched without a dispatcher, so sortOutTitle starts on Dispatchers.Default and
        // switches to Main only for the view updates.
        GlobalScope.launch {
            sortOutTitle()
        }
    }

    /**
     * true hides the load, library and FAB controls, expands the alarm panel and installs the
     * picker and button listeners, replacing any installed earlier. false restores those controls,
     * detaches both listeners and resets the picker. Only the false branch touches
     * longPressSetSongAsAlarm.
     */
    fun setAlarmControlsVisible(visible: Boolean) {
        if (visible) {
            FunctionHelper.logTouchEvent("setPlaylistAsAlarm")

            longPressLoad?.visibility = View.GONE
            longPressAddToLibrary?.visibility = View.GONE

            setSongAsAlarmExpandableLayout?.expand()

            shuffleFab?.visibility = View.GONE
            playNowFab?.visibility = View.GONE

            // The small circle overlays belong with the two FABs, so they are hidden and shown
            // together with them.
            shuffleAddFABCircleView?.visibility = View.GONE
            shuffleAddFABImageView?.visibility = View.GONE
            playNowAddFABCircleView?.visibility = View.GONE
            playNowAddFABImageView?.visibility = View.GONE

            // Picking a day points that day's alarm at this playlist and saves at once. Each
            // lookup uses singleOrNull, so a day is updated only when alarmListModel holds exactly
            // one entry for that Calendar weekday. If there is none (for example, before
            // loadAlarmEntities has delivered), or if there are several, that day is skipped.
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.setDaySelectionChangedListener { daysSelected ->
                if (daysSelected.contains(MaterialDayPicker.Weekday.MONDAY)) {
                    // The lookup runs twice per day, once for videoUrl and once for alarmTitle.
                    // Both find the same entry because nothing between them changes dayOfWeek. If
                    // a day is still reported as selected on a later change, it is written again
                    // with the same values, which leaves the entry unchanged.
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.MONDAY }?.videoUrl =
                        WebScriptHelper.injectPlaceholders(
                            Prefs.getString(App.AppContext, "standardMobilePlaylistURL"),
                            App.searchURL,
                            playlistId = playlistId
                        )
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.MONDAY }?.alarmTitle =
                        playlistTitle ?: ""
                    // Disabling the day after writing it stops it from being toggled again until
                    // the panel closes. The false branch re-enables all seven days.
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.MONDAY)
                }
                if (daysSelected.contains(MaterialDayPicker.Weekday.TUESDAY)) {
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.TUESDAY }?.videoUrl =
                        WebScriptHelper.injectPlaceholders(
                            Prefs.getString(App.AppContext, "standardMobilePlaylistURL"),
                            App.searchURL,
                            playlistId = playlistId
                        )
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.TUESDAY }?.alarmTitle =
                        playlistTitle ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.TUESDAY)
                }
                if (daysSelected.contains(MaterialDayPicker.Weekday.WEDNESDAY)) {
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.WEDNESDAY }?.videoUrl =
                        WebScriptHelper.injectPlaceholders(
                            Prefs.getString(App.AppContext, "standardMobilePlaylistURL"),
                            App.searchURL,
                            playlistId = playlistId
                        )
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.WEDNESDAY }?.alarmTitle =
                        playlistTitle ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.WEDNESDAY)
                }
                if (daysSelected.contains(MaterialDayPicker.Weekday.THURSDAY)) {
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.THURSDAY }?.videoUrl =
                        WebScriptHelper.injectPlaceholders(
                            Prefs.getString(App.AppContext, "standardMobilePlaylistURL"),
                            App.searchURL,
                            playlistId = playlistId
                        )
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.THURSDAY }?.alarmTitle =
                        playlistTitle ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.THURSDAY)
                }
                if (daysSelected.contains(MaterialDayPicker.Weekday.FRIDAY)) {
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.FRIDAY }?.videoUrl =
                        WebScriptHelper.injectPlaceholders(
                            Prefs.getString(App.AppContext, "standardMobilePlaylistURL"),
                            App.searchURL,
                            playlistId = playlistId
                        )
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.FRIDAY }?.alarmTitle =
                        playlistTitle ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.FRIDAY)
                }
                if (daysSelected.contains(MaterialDayPicker.Weekday.SATURDAY)) {
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.SATURDAY }?.videoUrl =
                        WebScriptHelper.injectPlaceholders(
                            Prefs.getString(App.AppContext, "standardMobilePlaylistURL"),
                            App.searchURL,
                            playlistId = playlistId
                        )
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.SATURDAY }?.alarmTitle =
                        playlistTitle ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.SATURDAY)
                }
                if (daysSelected.contains(MaterialDayPicker.Weekday.SUNDAY)) {
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.SUNDAY }?.videoUrl =
                        WebScriptHelper.injectPlaceholders(
                            Prefs.getString(App.AppContext, "standardMobilePlaylistURL"),
                            App.searchURL,
                            playlistId = playlistId
                        )
                    alarmListModel.singleOrNull { alarm -> alarm.dayOfWeek == Calendar.SUNDAY }?.alarmTitle =
                        playlistTitle ?: ""
                    setAsAllAlarmsDaysOfWeekMaterialDayPicker?.disableDay(MaterialDayPicker.Weekday.SUNDAY)
                }

                // Saves on every selection change, including when no matching entry was found, in
                // which case the unchanged list is written.
                saveAlarmsAndRefresh()

                FunctionHelper.logTouchEvent("materialDayPickerChanged")
            }
            // Rewrites every alarm in the list with this playlist. If the list is still empty
            // because the load has not delivered yet or has failed, nothing changes, but the toast
            // below is still shown.
            setAsAllAlarmsMaterialButton?.setOnClickListener {
                for (alarm in alarmListModel) {
                    alarm.videoUrl = WebScriptHelper.injectPlaceholders(
                        Prefs.getString(App.AppContext, "standardMobilePlaylistURL"),
                        App.searchURL,
                        playlistId = playlistId
                    )
                    alarm.alarmTitle = playlistTitle ?: ""
                }

                saveAlarmsAndRefresh()

                FunctionHelper.logTouchEvent("allAlarmsChanged")
                FunctionHelper.showToastAndLog(App.AppContext.resources.getString(R.string.all_alarms_set_to_this_song))

                // Collapses the panel and resets the picker once the save has been requested.
                setAlarmControlsVisible(false)
            }
        } else {
            longPressLoad?.visibility = View.VISIBLE
            longPressAddToLibrary?.visibility = View.VISIBLE
            longPressSetSongAsAlarm?.visibility = View.VISIBLE

            setSongAsAlarmExpandableLayout?.collapse()

            shuffleFab?.visibility = View.VISIBLE
            playNowFab?.visibility = View.VISIBLE

            shuffleAddFABCircleView?.visibility = View.VISIBLE
            shuffleAddFABImageView?.visibility = View.VISIBLE
            playNowAddFABCircleView?.visibility = View.VISIBLE
            playNowAddFABImageView?.visibility = View.VISIBLE

            // An empty listener replaces the writing one, so picker changes made while collapsed,
            // including the clearSelection below, cannot modify alarmListModel.
            setAsAllAlarmsDaysOfWeekMaterialDayPicker?.setDaySelectionChangedListener { }
            setAsAllAlarmsMaterialButton?.setOnClickListener(null)

            // Clearing the selection and re-enabling every day leaves all seven days selectable
            // the next time the panel expands.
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
     * Builds the request URL from the "jsonPlaylistIdInfo" preference template, App.searchURL and
     * playlistId. It reads the response off the main thread and parses it with Gson. Then it
     * stores the thumbnail URL and title and updates the title and colours on the main thread.
     */
    private suspend fun sortOutTitle() {
        // Get the title
        try {
            // Generate target link URL
            val titleScript = WebScriptHelper.injectPlaceholders(
                Prefs.getString(App.AppContext, "jsonPlaylistIdInfo"), App.searchURL,
                playlistId = playlistId
            )

            // Silences the IDE warning about the blocking readBytes call; the call already runs on
            // Dispatchers.Default.
            @Suppress("BlockingMethodInNonBlockingContext")
            val dataJson = withContext(Dispatchers.Default) {
                // Stays "" on any network or read failure, so the emptiness check below skips
                // parsing and leaves the opening title in place.
                var foundData = ""
                try {
                    // Put this call in the background and just wait for the result here
                    foundData = String(URL(titleScript).readBytes(), Charsets.UTF_8)
                } catch (ignored: Exception) {
                    // Allow blank string
                }
                foundData
            }

            // We need playlist title for set as alarm to set correct title data
            if (dataJson.isNotEmpty()) {
                // Malformed JSON throws here and is caught by the outer catch. Null title or
                // thumbnail fields become "" in the stored fields.
                val videoInfo: VideoIDJsonInfo =
                    AppConfig.gson.fromJson(dataJson, object : TypeToken<VideoIDJsonInfo?>() {}.type)

                // These fields are written from the background thread before the switch to Main.
                playlistThumbnailURL = videoInfo.thumbnail_url ?: ""
                playlistTitle = videoInfo.title ?: ""

                // View changes must happen on the main thread, hence the switch.
                withContext(Dispatchers.Main) {
                    // Shows the parsed title as-is, whereas playlistTitle above holds "" when the
                    // title is null.
                    alertTitle?.text = videoInfo.title

                    // Runs after playlistThumbnailURL has been set, so the palette comes from this
                    // playlist's thumbnail.
                    applyPalette()
                }
            }
        } catch (e: Exception) {
            // Reached on any failure in building the URL, parsing or updating. The sheet then
            // keeps the opening title and default colours.
            FunctionHelper.showDebugToast("sortOutTitle error")
        }
    }

    /**
     * Loads playlistThumbnailURL into longPressImageView and recolours the sheet from the colours
     * passed to the callback; the first colour is unused. Colours pair with resetViews: each place
     * resetViews uses vibrantDefault gets mutedDarkColour here, and each place it uses
     * backgroundDefault gets vibrantColourReadable. Keep the two methods in step when adding a
     * view.
     */
    fun applyPalette() {
        // Without the image view there is nothing to load into, so no colours are applied.
        val thumbnailUri = longPressImageView ?: return
        FunctionHelper.loadImageWithPalette(
            playlistThumbnailURL, thumbnailUri
        ) { _, mutedDarkColour, vibrantColourReadable ->
            loadImageView?.setColorFilter(mutedDarkColour)
            loadTextView?.setTextColor(mutedDarkColour)
            viewPlaylistImageView?.setColorFilter(mutedDarkColour)
            viewPlaylistTextView?.setTextColor(mutedDarkColour)
            addToLibraryImageView?.setColorFilter(mutedDarkColour)
            addToLibraryTextView?.setTextColor(mutedDarkColour)
            setSongAsAlarmImageView?.setColorFilter(mutedDarkColour)
            setSongAsAlarmTextView?.setTextColor(mutedDarkColour)

            // The readable vibrant colour becomes the sheet background, and the muted dark colour
            // above is used for icons and labels drawn on it.
            bottom_sheet_long_press?.setBackgroundColor(vibrantColourReadable)

            // FABs
            shuffleFab?.setColorFilter(mutedDarkColour)
            shuffleFab?.backgroundTintList = ColorStateList.valueOf(mutedDarkColour)
            shuffleFabDummyBackground?.backgroundTintList =
                ColorStateList.valueOf(vibrantColourReadable)
            // The play-now FAB reverses the shuffle FAB's icon colour: its icon takes the
            // background colour while its fill stays muted dark.
            playNowFab?.setColorFilter(vibrantColourReadable)
            playNowFab?.backgroundTintList = ColorStateList.valueOf(mutedDarkColour)
            shuffleAddFABCircleView?.setBorderColor(vibrantColourReadable)
            shuffleAddFABImageView?.backgroundTintList = ColorStateList.valueOf(mutedDarkColour)
            shuffleAddFABImageView?.imageTintList = ColorStateList.valueOf(vibrantColourReadable)
            playNowAddFABCircleView?.setBorderColor(mutedDarkColour)
            playNowAddFABImageView?.backgroundTintList =
                ColorStateList.valueOf(vibrantColourReadable)
            playNowAddFABImageView?.imageTintList = ColorStateList.valueOf(mutedDarkColour)

            // Makes the sheet visible even if the delayed show in showPlaylist never ran.
            bottom_sheet_long_press?.visibility = View.VISIBLE

            // Gradient from transparent to the background colour
            if (gradientView != null) {
                // The gradient fades from transparent into the sheet's new background colour, so
                // the thumbnail area blends into the body.
                ViewCompat.setBackground(
                    gradientView!!,
                    GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                            App.AppContext.resources.getColour(android.R.color.transparent),
                            vibrantColourReadable
                        )
                    )
                )
                gradientView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns every view that applyPalette or the alarm panel changes to its default state, so
     * nothing from the previous playlist shows while the new one loads.
     */
    fun resetViews() {
        // Cancel loading alarm entities
        disposable.clear()

        // Ensure main body is default
        setAlarmControlsVisible(false)

        // Reset defaults
        val vibrantDefault = App.AppContext.resources.getColour(R.color.colorWhiteWashed)
        // Sheet background default; it plays the same role as vibrantColourReadable in
        // applyPalette.
        val backgroundDefault = App.AppContext.resources.getColour(R.color.colorVideoGrey)

        // Strings
        alertTitle?.text = ""

        // Gradient
        gradientView?.let {
            // Same transparent-to-background gradient as applyPalette, ending in the default
            // background instead.
            ViewCompat.setBackground(
                it,
                GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                        App.AppContext.resources.getColour(android.R.color.transparent),
                        backgroundDefault
                    )
                )
            )
        }

        // Removes the previous thumbnail until the new one is loaded.
        longPressImageView?.setImageDrawable(null)
        loadImageView?.setColorFilter(vibrantDefault)
        loadTextView?.setTextColor(vibrantDefault)
        viewPlaylistImageView?.setColorFilter(vibrantDefault)
        viewPlaylistTextView?.setTextColor(vibrantDefault)
        addToLibraryImageView?.setColorFilter(vibrantDefault)
        addToLibraryTextView?.setTextColor(vibrantDefault)
        setSongAsAlarmImageView?.setColorFilter(vibrantDefault)
        setSongAsAlarmTextView?.setTextColor(vibrantDefault)

        // This background matches the gradient's end colour set above.
        bottom_sheet_long_press?.setBackgroundColor(backgroundDefault)

        // FABs
        shuffleFab?.setColorFilter(vibrantDefault)
        shuffleFab?.backgroundTintList = ColorStateList.valueOf(vibrantDefault)
        shuffleFabDummyBackground?.backgroundTintList =
            ColorStateList.valueOf(backgroundDefault)
        // Like applyPalette, the play-now icon takes the background colour and its fill takes the
        // foreground default, the reverse of the shuffle FAB.
        playNowFab?.setColorFilter(backgroundDefault)
        playNowFab?.backgroundTintList = ColorStateList.valueOf(vibrantDefault)
        shuffleAddFABCircleView?.setBorderColor(backgroundDefault)
        shuffleAddFABImageView?.backgroundTintList = ColorStateList.valueOf(vibrantDefault)
        shuffleAddFABImageView?.imageTintList = ColorStateList.valueOf(backgroundDefault)
        playNowAddFABCircleView?.setBorderColor(vibrantDefault)
        playNowAddFABImageView?.backgroundTintList =
            ColorStateList.valueOf(backgroundDefault)
        playNowAddFABImageView?.imageTintList = ColorStateList.valueOf(vibrantDefault)
    }
}
