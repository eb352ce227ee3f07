/*
 * Builds the settings screen and keeps each row in step with the value stored in Prefs. onCreate
 * first relabels headers from the language context when FunctionHelper.isDeviceLanguage() is
 * false. It then reads every setting, sets each checkbox or text, and wires each row so that a tap
 * flips its checkbox. The checkbox's change listener then forwards the new state to a per-setting
 * listener object. Rows holding a count, a time, a subfolder or a playlist open a dialog that gets
 * a preference key; onItemSelected later re-reads the row for that same key. onResume rebinds the
 * ads checkbox, and dark-mode progress arrives as DarkModeUpdateEvent over EventBus, registered at
 * the end of onCreate and released in onDestroy.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.LangSupportBaseActivity
import `in`.beltenex.muetubepre.utils.toHoursMinutes
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.views.circularProgress.DarkModeProgressView
import `in`.beltenex.muetubepre.views.dialogs.ExportDataDialog
import `in`.beltenex.muetubepre.views.popupDialogs.chooseNumberPopup.ChooseNumberDialog
import `in`.beltenex.muetubepre.views.settings.dialogs.PlaylistDialog
import `in`.beltenex.muetubepre.views.settings.dialogs.SubfolderDialog
import `in`.beltenex.muetubepre.views.settings.dialogs.TimeDialog
import `in`.beltenex.muetubepre.views.player.controls.dialogs.ButtonsDialogFragment
import `in`.beltenex.muetubepre.e.DarkModeUpdateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Implementing QueueActions lets the dialogs below be built with this activity. Of its overrides
 * here, reloadSettings and onItemSelected do work and onPlaybackChanged is empty.
 */
class SettingsActivity : LangSupportBaseActivity(), QueueActions {

    /**
     * Read once when the activity object is built, with false when key "uhp232" is unset, and read
     * again on every onResume. Only this class can assign it. It decides whether the ads checkbox
     * is enabled and which message a tap on the ads row or a cleared ads box shows.
     */
    var unlocked = Prefs.getBoolean(App.AppContext, "uhp232", false)
        private set

    /**
     * The key passed in is handed to TimeDialog unchanged, and the same key is later matched in
     * onItemSelected to refresh the right row. For example, the first time box passes "if2f". Any
     * dialog already shown under this tag is removed in its own committed transaction, and then a
     * fresh one is shown in a second transaction. Because both commits are queued in that order,
     * the old instance is dropped before the new one is added.
     */
    private fun showChooseTimeDialog(selfDismissTimeKey: String) {
        // The lookup tag must equal the tag given to show() below, or the earlier instance would
        // never be found and removed.
        val chooseTimeDialogFragment = supportFragmentManager.findFragmentByTag("ChooseTimePopupFragmentDialog")
        if (chooseTimeDialogFragment != null) {
            supportFragmentManager.beginTransaction().remove(chooseTimeDialogFragment).commit()
            TimeDialog(
                this,
                selfDismissTimeKey
            ).show(supportFragmentManager.beginTransaction(), "ChooseTimePopupFragmentDialog")
        } else {
            TimeDialog(
                this,
                selfDismissTimeKey
            ).show(supportFragmentManager.beginTransaction(), "ChooseTimePopupFragmentDialog")
        }
    }

    /**
     * Works like showChooseTimeDialog but opens ChooseNumberDialog. It is used for the three
     * track-count rows, whose keys "sdaxtrfm2f", "sdaxtrfm253" and "sdaxtrfm25g" come back through
     * onItemSelected.
     */
    private fun showChooseNumberDialog(selfDismissTimeKey: String) {
        val chooseNumberDialogFragment = supportFragmentManager.findFragmentByTag("ChooseNumberPopupFragmentDialog")
        if (chooseNumberDialogFragment != null) {
            supportFragmentManager.beginTransaction().remove(chooseNumberDialogFragment).commit()
            ChooseNumberDialog(
                this,
                selfDismissTimeKey
            ).show(supportFragmentManager.beginTransaction(), "ChooseNumberPopupFragmentDialog")
        } else {
            ChooseNumberDialog(
                this,
                selfDismissTimeKey
            ).show(supportFragmentManager.beginTransaction(), "ChooseNumberPopupFragmentDialog")
        }
    }

    /**
     * Takes no key, and nothing in this class reads a result from it. Any existing export dialog
     * under the tag is removed first, then a new ExportDataDialog is shown.
     */
    private fun showExportDataDialog() {
        val exportDataDialogFragment = supportFragmentManager.findFragmentByTag("ExportDataPopupFragmentDialog")
        if (exportDataDialogFragment != null) {
            supportFragmentManager.beginTransaction().remove(exportDataDialogFragment).commit()
            ExportDataDialog().show(supportFragmentManager.beginTransaction(), "ExportDataPopupFragmentDialog")
        } else {
            ExportDataDialog().show(supportFragmentManager.beginTransaction(), "ExportDataPopupFragmentDialog")
        }
    }

    /**
     * Uses the same remove-then-show pattern for ButtonsDialogFragment under its own tag. It gets
     * no key and reports nothing back to onItemSelected.
     */
    private fun showCustomiseButtonsDialog() {
        val buttonsDi1aloogFragment = supportFragmentManager.findFragmentByTag("CustomiseButtonsPopupFragmentDialog")
        if (buttonsDi1aloogFragment != null) {
            supportFragmentManager.beginTransaction().remove(buttonsDi1aloogFragment).commit()
            ButtonsDialogFragment().show(supportFragmentManager.beginTransaction(), "CustomiseButtonsPopupFragmentDialog")
        } else {
            ButtonsDialogFragment().show(supportFragmentManager.beginTransaction(), "CustomiseButtonsPopupFragmentDialog")
        }
    }

    /**
     * Used for the music and movies subfolder rows with keys "if28" and "if29". These rows exist
     * only inside the premium block of onCreate, so this dialog is reachable only when
     * App.isPremium() was true at creation.
     */
    private fun showChooseSubFolderDialog(selfDismissTimeKey: String) {
        val chooseSubFolderDialogFragment = supportFragmentManager.findFragmentByTag("ChooseSubFolderPopupFragmentDialog")
        if (chooseSubFolderDialogFragment != null) {
            supportFragmentManager.beginTransaction().remove(chooseSubFolderDialogFragment).commit()
            SubfolderDialog(
                this,
                selfDismissTimeKey
            ).show(supportFragmentManager.beginTransaction(), "ChooseSubFolderPopupFragmentDialog")
        } else {
            SubfolderDialog(
                this,
                selfDismissTimeKey
            ).show(supportFragmentManager.beginTransaction(), "ChooseSubFolderPopupFragmentDialog")
        }
    }

    /**
     * Opened only from the playlist row, with key "atpnops33", and only after
     * FunctionHelper.isUvKeyEmpty() returned false. The "atpnops33" branch of onItemSelected
     * refreshes both the title and the header of that row.
     */
    private fun showChoosePlaylistDialog(selfDismissTimeKey: String) {
        val choosePlaylistDialogFragment = supportFragmentManager.findFragmentByTag("ChoosePlaylistPopupFragmentDialog")
        if (choosePlaylistDialogFragment != null) {
            supportFragmentManager.beginTransaction().remove(choosePlaylistDialogFragment).commit()
            PlaylistDialog(
                this,
                selfDismissTimeKey
            ).show(supportFragmentManager.beginTransaction(), "ChoosePlaylistPopupFragmentDialog")
        } else {
            PlaylistDialog(
                this,
                selfDismissTimeKey
            ).show(supportFragmentManager.beginTransaction(), "ChoosePlaylistPopupFragmentDialog")
        }
    }

    /**
     * Calls onResume directly, so it re-reads the unlock flag and rebinds only the ads checkbox.
     * Rows bound in onCreate keep their current values.
     */
    override fun reloadSettings() {
        onResume()
    }

    /**
     * Finishing makes isFinishing true, so onPause then applies the custom enter/exit animation.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * setContentView must run before any findViewById below. Every lookup uses a safe call, so an
     * id missing from the layout skips that row instead of binding it. EventBus registration is
     * the last step, after all views are wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title comes from App.getLanguageContext() rather than the activity's own resources,
        // so it follows the language chosen in the spinner instead of the device locale.
        title = App.getLanguageContext().getString(R.string.muetube_settings_activity_title)
        setContentView(R.layout.activity_settings)
        // The two action-bar calls each check for null on their own. A theme without an action bar
        // simply skips both.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // When this block is skipped, the headers keep whatever text the layout inflated with.
        // When it runs, each header is overwritten with the same resource read through the
        // language context.
        if (!FunctionHelper.isDeviceLanguage()) {
            findViewById<TextView>(ViewIds.generalHeader)?.text =
                App.getLanguageContext().getString(R.string.general)
            findViewById<TextView>(ViewIds.languageHeaderTextView)?.text =
                App.getLanguageContext().getString(R.string.language)
            findViewById<TextView>(ViewIds.showBottomPopupMessagesHeader)?.text =
                App.getLanguageContext().getString(R.string.show_bottom_popup_messages)
            findViewById<TextView>(ViewIds.showSecondarySearchTabHeader)?.text =
                App.getLanguageContext().getString(R.string.show_secondary_search_browser)
            findViewById<TextView>(ViewIds.dismissPopoverHeader)?.text =
                App.getLanguageContext().getString(R.string.dismiss_popover)
            findViewById<TextView>(ViewIds.radioHeader)?.text =
                App.getLanguageContext().getString(R.string.radio)
            findViewById<TextView>(ViewIds.enableLiteModeHeader)?.text =
                App.getLanguageContext().getString(R.string.enable_radio)
            findViewById<TextView>(ViewIds.mixPlayersHeader)?.text =
                App.getLanguageContext().getString(R.string.mix_players)
            findViewById<TextView>(ViewIds.themeHeader)?.text =
                App.getLanguageContext().getString(R.string.theme)
            findViewById<TextView>(ViewIds.enableDarkModeHeader)?.text =
                App.getLanguageContext().getString(R.string.enable_dark_mode)
            findViewById<TextView>(ViewIds.enablePsychedelicModeHeader)?.text =
                App.getLanguageContext().getString(R.string.psychedelic_mode)
            findViewById<TextView>(ViewIds.historyHeader)?.text =
                App.getLanguageContext().getString(R.string.menu_history)
            findViewById<TextView>(ViewIds.enableLastPlayedHeader)?.text =
                App.getLanguageContext().getString(R.string.enable_last_played)
            findViewById<TextView>(ViewIds.enableChartHeader)?.text =
                App.getLanguageContext().getString(R.string.enable_chart)
            findViewById<TextView>(ViewIds.controlsHeader)?.text =
                App.getLanguageContext().getString(R.string.controls)
            findViewById<TextView>(ViewIds.notificationWidgetControlsHeader)?.text =
                App.getLanguageContext().getString(R.string.notification_widget_controls)
            findViewById<TextView>(ViewIds.immersiveLockScreenHeader)?.text =
                App.getLanguageContext().getString(R.string.immersive_lock_screen)
            // This header text is replaced again after the playlist title is read further down, so
            // the value set here only lasts until then.
            findViewById<TextView>(ViewIds.chosenPlaylistBoxHeaderTextView)?.text =
                App.getLanguageContext().getString(R.string.choose_playlist)
            findViewById<TextView>(ViewIds.headsetHeader)?.text =
                App.getLanguageContext().getString(R.string.headset)
            findViewById<TextView>(ViewIds.headsetPauseHeader)?.text =
                App.getLanguageContext().getString(R.string.pause_on_disconnect)
            findViewById<TextView>(ViewIds.headsetResumeHeader)?.text =
                App.getLanguageContext().getString(R.string.resume_on_connect)
            findViewById<TextView>(ViewIds.bluetoothHeader)?.text =
                App.getLanguageContext().getString(R.string.bluetooth)
            // The bluetooth pause and resume headers reuse the headset strings pause_on_disconnect
            // and resume_on_connect.
            findViewById<TextView>(ViewIds.bluetoothPauseHeader)?.text =
                App.getLanguageContext().getString(R.string.pause_on_disconnect)
            findViewById<TextView>(ViewIds.bluetoothResumeHeader)?.text =
                App.getLanguageContext().getString(R.string.resume_on_connect)
            findViewById<TextView>(ViewIds.autoStopAfterTracksHeader)?.text =
                App.getLanguageContext().getString(R.string.auto_stop_after_xx_tracks)
            findViewById<TextView>(ViewIds.selfDismissAfterXXTracksFirstTimeHeaderTextView)?.text =
                App.getLanguageContext()
                    .getString(R.string.auto_stop_after_xx_tracks_first_button_tracks)
            findViewById<TextView>(ViewIds.selfDismissAfterXXTracksSecondTimeHeaderTextView)?.text =
                App.getLanguageContext()
                    .getString(R.string.auto_stop_after_xx_tracks_second_button_tracks)
            findViewById<TextView>(ViewIds.selfDismissAfterXXTracksThirdTimeHeaderTextView)?.text =
                App.getLanguageContext()
                    .getString(R.string.auto_stop_after_xx_tracks_third_button_tracks)
            findViewById<TextView>(ViewIds.autoStopAfterTimeHeader)?.text =
                App.getLanguageContext().getString(R.string.auto_stop_at_set_time)
            findViewById<TextView>(ViewIds.selfDismissFirstTimeHeaderTextView)?.text =
                App.getLanguageContext().getString(R.string.auto_stop_first_button_time)
            findViewById<TextView>(ViewIds.selfDismissSecondTimeHeaderTextView)?.text =
                App.getLanguageContext().getString(R.string.auto_stop_second_button_time)
            findViewById<TextView>(ViewIds.selfDismissThirdTimeHeaderTextView)?.text =
                App.getLanguageContext().getString(R.string.auto_stop_third_button_time)
            findViewById<TextView>(ViewIds.downloadsHeader)?.text =
                App.getLanguageContext().getString(R.string.downloads)
            findViewById<TextView>(ViewIds.filesOnExternalHeader)?.text =
                App.getLanguageContext().getString(R.string.save_to_external_memory)
            findViewById<TextView>(ViewIds.musicSubfolderHeaderTextView)?.text =
                App.getLanguageContext().getString(R.string.music_subfolder)
            findViewById<TextView>(ViewIds.moviesSubfolderHeaderTextView)?.text =
                App.getLanguageContext().getString(R.string.movies_subfolder)
            findViewById<TextView>(ViewIds.otherHeader)?.text =
                App.getLanguageContext().getString(R.string.other)
            findViewById<TextView>(ViewIds.showTuneOfTheDayHeader)?.text =
                App.getLanguageContext().getString(R.string.show_tune_of_the_day)
            findViewById<TextView>(ViewIds.showBannerAdHeader)?.text =
                App.getLanguageContext().getString(R.string.show_banner_ad)
            findViewById<TextView>(ViewIds.exportDataHeader)?.text =
                App.getLanguageContext().getString(R.string.export_data)
            findViewById<TextView>(ViewIds.experimentalHeader)?.text =
                App.getLanguageContext().getString(R.string.experimental)
            findViewById<TextView>(ViewIds.enableHardwareAccelerationHeader)?.text =
                App.getLanguageContext().getString(R.string.enable_hardware_acceleration)
            findViewById<TextView>(ViewIds.enableVideoHeader)?.text =
                App.getLanguageContext().getString(R.string.enable_video)
            findViewById<TextView>(ViewIds.privacyPolicyHeader)?.text =
                App.getLanguageContext().getString(R.string.privacy_policy)
            findViewById<TextView>(ViewIds.deviceInfoHeader)?.text =
                App.getLanguageContext().getString(R.string.device_info)
        }
        // Shows manufacturer, model and SDK level on one line, with the supported ABIs on the
        // next. This runs whatever the language setting is, since the values are not translated.
        findViewById<TextView>(ViewIds.deviceInfoAbis)?.text =
            "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.SDK_INT}\n${WebScriptHelper.getSupportedAbis()}"
        findViewById<ViewGroup>(ViewIds.deviceInfoStuff)?.setOnClickListener {
            FunctionHelper.openUpdatePage()
        }
        findViewById<TextView>(ViewIds.copyRight)?.text = String.formatNew(
            App.getLanguageContext().getString(R.string.copyright),
            Prefs.getString(App.AppContext, "owner")
        )
        // Falls back to the device locale's language code when "lc304" has never been stored, so
        // the spinner starts on the device language if that language is in the list.
        var selectedLanguageLocale = Prefs.getString(
            App.AppContext,
            "lc304",
            Locale.getDefault().language
        )
        // Display names are built in the order getTranslationLocales() returns. That list is
        // fetched again for the index lookup below, so both calls must give the same order for the
        // selection to land on the right name.
        val strings = FunctionHelper.getTranslationLocales().map {
            it.displayLanguage
        }
        val languageAdapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            strings
        )
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(ViewIds.languageSpinner)?.adapter = languageAdapter
        // Locale equality compares language, country and variant. The stored code must therefore
        // match a list entry built the same way, and a code that is not in the list gives an index
        // of -1.
        val currentLanguageIndex = FunctionHelper.getTranslationLocales()
            .indexOf(Locale(selectedLanguageLocale))
        findViewById<Spinner>(ViewIds.languageSpinner)?.setSelection(currentLanguageIndex)
        // The listener is attached after setSelection. The spinner can still report the initial
        // selection once; LanguageSelectedListener leaves the same language alone, and the
        // language context is rebuilt.
        val languageSelectedListener = LanguageSelectedListener(
            strings,
            Ref.ObjectRef<String>().apply { element = selectedLanguageLocale }
        )
        // The stored code is wrapped in a Ref.ObjectRef, a mutable holder, so
        // LanguageSelectedListener can compare later picks against it and update it in place.
        findViewById<Spinner>(ViewIds.languageSpinner)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    selectedIndex: Int,
                    l: Long
                ) {
                    // The index maps straight into getTranslationLocales(), so that list must keep
                    // the order used to build the adapter's display names. A new language is
                    // stored and the restart is offered.
                    languageSelectedListener.onItemSelected(adapterView, view, selectedIndex, l)
                    FunctionHelper.changeLanguageContext()
                }

                // Having nothing selected changes no stored language.
                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        // A tap anywhere on the language row opens the spinner's dropdown through performClick, so
        // the row acts as one large target for the spinner.
        findViewById<ViewGroup>(ViewIds.languageBox)?.setOnClickListener {
            findViewById<Spinner>(ViewIds.languageSpinner)?.performClick()
        }
        findViewById<ViewGroup>(ViewIds.exportDataBox)?.setOnClickListener {
            showExportDataDialog()
        }
        // Each checkbox is set from Prefs before its change listener is attached, so applying the
        // stored value fires no listener. Here "dismissPopover" defaults to true when unset.
        findViewById<CheckBox>(ViewIds.dismissPopoverCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "dismissPopover", true)
        // The listener passes null for the button and only the new state on. A tap on the box
        // itself and a row tap therefore reach the same handler.
        findViewById<CheckBox>(ViewIds.dismissPopoverCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefSwitchListenerV0.onCheckedChanged(null, isChecked)
        }
        // A row tap only flips the checkbox, and that flip then fires the change listener above.
        // The preference is never written here directly.
        findViewById<ViewGroup>(ViewIds.dismissPopoverBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.dismissPopoverCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.dismissPopoverCheckBox).isChecked
        }
        // Key "mp04fj4" defaults to true and is forwarded to PrefSwitchListenerX0 on change.
        findViewById<CheckBox>(ViewIds.mixPlayersCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "mp04fj4", true)
        findViewById<CheckBox>(ViewIds.mixPlayersCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefSwitchListenerX0.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.mixPlayersBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.mixPlayersCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.mixPlayersCheckBox).isChecked
        }
        // Key "er04fjq" defaults to true. Changes go to RadioToggleListener rather than a plain
        // preference listener.
        findViewById<CheckBox>(ViewIds.enableLiteModeCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "er04fjq", true)
        findViewById<CheckBox>(ViewIds.enableLiteModeCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            RadioToggleListener.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.enableLiteModeBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.enableLiteModeCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.enableLiteModeCheckBox).isChecked
        }
        // The ads checkbox is enabled and filled here, but no change listener is attached in
        // onCreate. onResume adds that listener, and it always runs after onCreate.
        findViewById<CheckBox>(ViewIds.adsCheckBox)?.isEnabled = unlocked
        findViewById<CheckBox>(ViewIds.adsCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "wa232", true)
        // With the unlock flag set, a row tap flips the box, and the listener from onResume
        // handles it. Without it, the box is not touched and the ads message opens instead.
        findViewById<ViewGroup>(ViewIds.adsBox)?.setOnClickListener {
            if (unlocked) {
                findViewById<CheckBox>(ViewIds.adsCheckBox)?.isChecked =
                    !findViewById<CheckBox>(ViewIds.adsCheckBox).isChecked
            } else {
                // showCustomMessage receives this callback together with the close and unlock
                // labels. When run, it calls queryInstalledPurchases.
                val callback: () -> Unit = {
                    queryInstalledPurchases()
                }
                FunctionHelper.showCustomMessage(
                    this@SettingsActivity,
                    null,
                    App.getLanguageContext().getString(R.string.ads_title),
                    App.getLanguageContext().getString(R.string.ads_message),
                    null,
                    App.getLanguageContext().getString(R.string.close),
                    App.getLanguageContext().getString(R.string.unlock),
                    callback,
                    null, false
                )
            }
        }
        // Keys "ehlp832" and "ehc832" both default to true, and their changes go to separate
        // listeners, C and E.
        findViewById<CheckBox>(ViewIds.historyLastPlayedCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "ehlp832", true)
        findViewById<CheckBox>(ViewIds.historyLastPlayedCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefSwitchListenerC.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(
            ViewIds.historyLastPlayedBox
        )?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.historyLastPlayedCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.historyLastPlayedCheckBox).isChecked
        }
        findViewById<CheckBox>(ViewIds.historyChartCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "ehc832", true)
        findViewById<CheckBox>(ViewIds.historyChartCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefSwitchListenerE.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.historyChartBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.historyChartCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.historyChartCheckBox).isChecked
        }
        // Key "stotd232" defaults to true.
        findViewById<CheckBox>(ViewIds.tuneOfTheDayCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "stotd232", true)
        findViewById<CheckBox>(ViewIds.tuneOfTheDayCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefSwitchListenerG.onCheckedChanged(null, isChecked)
        }
        // Only a row tap also calls hideTuneOfTheDayDrawer on the main activity, and only when
        // App.mainActivity is set. A tap on the checkbox itself reaches PrefSwitchListenerG alone.
        findViewById<ViewGroup>(ViewIds.tuneOfTheDayBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.tuneOfTheDayCheckBox)?.let {
                it.isChecked = !it.isChecked
                App.mainActivity?.hideTuneOfTheDayDrawer()
            }
        }
        // The starting state comes from App.isDarkMode() instead of a Prefs key. It is applied
        // before the listener is attached, so binding does not start a theme switch.
        findViewById<CheckBox>(ViewIds.darkModeCheckBox)?.isChecked =
            App.isDarkMode()
        // Switching theme hands control to the main activity and locks this row. The click
        // listener is removed and the checkbox is disabled and hidden, so a second toggle cannot
        // start while the switch runs. A progress view starts at 0.33 and then follows the hidden
        // page's reports (onEvent). Nothing
        // shown here restores the row, so it stays locked until the activity is recreated.
        findViewById<CheckBox>(ViewIds.darkModeCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            App.mainActivity?.addDarkModeWebView(isChecked)
            findViewById<ViewGroup>(ViewIds.darkModeBox)?.isClickable = false
            findViewById<ViewGroup>(ViewIds.darkModeBox)?.setOnClickListener(null)
            findViewById<CheckBox>(ViewIds.darkModeCheckBox)?.isEnabled = false
            findViewById<CheckBox>(ViewIds.darkModeCheckBox)?.visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.darkModeProgressView)?.visibility = View.VISIBLE
            // setDownloading(true) is called before the first setProgress. onEvent turns it off
            // again only when a report of 100 or more arrives.
            findViewById<DarkModeProgressView>(ViewIds.darkModeProgressView)?.setDownloading(true)
            findViewById<DarkModeProgressView>(ViewIds.darkModeProgressView)?.setProgress(0.33f)
            // The toast reports the direction of the switch that was just requested: the dark-mode
            // text when checked, the light-mode text when cleared.
            FunctionHelper.showToastAndLog(
                App.getLanguageContext().getString(
                    if (isChecked) R.string.setting_up_dark_mode else R.string.setting_up_light_mode
                )
            )
        }
        findViewById<ViewGroup>(ViewIds.darkModeBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.darkModeCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.darkModeCheckBox).isChecked
        }
        // The psychedelic box mirrors FunctionHelper.isPsyFlagEnabled(), and its changes go to
        // PrefAndMainSwitchListenerL.
        findViewById<CheckBox>(ViewIds.darkPsychedelicCheckBox)?.isChecked =
            FunctionHelper.isPsyFlagEnabled()
        findViewById<CheckBox>(ViewIds.darkPsychedelicCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefAndMainSwitchListenerL.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.psychedelicModeBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.darkPsychedelicCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.darkPsychedelicCheckBox).isChecked
        }
        findViewById<ViewGroup>(ViewIds.customieButtonsBox)?.setOnClickListener {
            showCustomiseButtonsDialog()
        }
        // Key "42gw" defaults to true.
        findViewById<CheckBox>(ViewIds.immersiveLockScreenCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "42gw", true)
        findViewById<CheckBox>(ViewIds.immersiveLockScreenCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefSwitchListenerO.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.immersiveLockScreenBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.immersiveLockScreenCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.immersiveLockScreenCheckBox).isChecked
        }
        // Key "sbpm4" defaults to true.
        findViewById<CheckBox>(ViewIds.showBottomPopupMessagesCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "sbpm4", true)
        findViewById<CheckBox>(ViewIds.showBottomPopupMessagesCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefSwitchListenerQ.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.showBottomPopupMessagesBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.showBottomPopupMessagesCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.showBottomPopupMessagesCheckBox).isChecked
        }
        // Key "dwsst43" defaults to false, unlike most rows, so the secondary search tab starts
        // off on a fresh install.
        findViewById<CheckBox>(ViewIds.showSecondarySearchTabCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "dwsst43", false)
        findViewById<CheckBox>(ViewIds.showSecondarySearchTabCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefAndMainSwitchListenerS.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.showSecondarySearchTabBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.showSecondarySearchTabCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.showSecondarySearchTabCheckBox).isChecked
        }
        // The playlist dialog opens only when FunctionHelper.isUvKeyEmpty() is false. Otherwise
        // the user is asked to sign in, by a snackbar on the main activity or by a toast,
        // depending on FunctionHelper.isPlayStoreInstalled().
        findViewById<ViewGroup>(ViewIds.chosenPlaylistBox)?.setOnClickListener {
            if (FunctionHelper.isUvKeyEmpty()) {
                if (FunctionHelper.isPlayStoreInstalled()) {
                    App.mainActivity?.showSignInSnackbar()
                } else {
                    FunctionHelper.showToastAndLog(
                        App.getLanguageContext().getString(R.string.please_sign_in)
                    )
                }
            } else {
                showChoosePlaylistDialog("atpnops33")
            }
        }
        // The header logic here is repeated in the "atpnops33" branch of onItemSelected, so the
        // two copies must be changed together. An empty or missing title, with "" as the default,
        // shows choose_playlist. Any stored name shows chosen_playlist.
        val chosenPlaylistBoxTitle = Prefs.getString(App.AppContext, "atpnops33", "")
        findViewById<TextView>(ViewIds.chosenPlaylistBoxTextView)?.text =
            chosenPlaylistBoxTitle
        findViewById<TextView>(ViewIds.chosenPlaylistBoxHeaderTextView)?.text =
            App.getLanguageContext().getString(
                if (!chosenPlaylistBoxTitle.isNullOrEmpty()) R.string.chosen_playlist else R.string.choose_playlist
            )
        // The headset pause and resume settings use different listeners. Pause ("hpd3") defaults
        // to true and resume ("hrc3") defaults to false.
        findViewById<CheckBox>(ViewIds.headsetPauseOnDisconnectCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "hpd3", true)
        findViewById<CheckBox>(ViewIds.headsetPauseOnDisconnectCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            MainPlayerOnlyListener.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.headsetPauseOnDisconnect)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.headsetPauseOnDisconnectCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.headsetPauseOnDisconnectCheckBox).isChecked
        }
        findViewById<CheckBox>(ViewIds.headsetResumeOnConnectCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "hrc3", false)
        findViewById<CheckBox>(ViewIds.headsetResumeOnConnectCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            MainPlayerOnlyListenerY.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.headsetResumeOnConnect)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.headsetResumeOnConnectCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.headsetResumeOnConnectCheckBox).isChecked
        }
        // The bluetooth settings use the same defaults as the headset ones: pause on disconnect
        // ("bpd3") true, resume on connect ("bpr3") false.
        findViewById<CheckBox>(ViewIds.bluetoothPauseOnDisconnectCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "bpd3", true)
        findViewById<CheckBox>(ViewIds.bluetoothPauseOnDisconnectCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefSwitchListener.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.bluetoothPauseOnDisconnect)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.bluetoothPauseOnDisconnectCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.bluetoothPauseOnDisconnectCheckBox).isChecked
        }
        findViewById<CheckBox>(ViewIds.bluetoothResumeOnConnectCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "bpr3", false)
        findViewById<CheckBox>(ViewIds.bluetoothResumeOnConnectCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            PrefSwitchListenerC0.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.bluetoothResumeOnConnect)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.bluetoothResumeOnConnectCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.bluetoothResumeOnConnectCheckBox).isChecked
        }
        // The track counts default to 1, 5 and 10. onItemSelected repeats these defaults, so a
        // change to one of them must be made in both places or the row will change after a dialog
        // closes.
        findViewById<TextView>(ViewIds.selfDismissAfterXXTracksFirstTimeTextView)?.text =
            Prefs.getInt(App.AppContext, "sdaxtrfm2f", 1).toString()
        findViewById<TextView>(ViewIds.selfDismissAfterXXTracksSecondTimeTextView)?.text =
            Prefs.getInt(App.AppContext, "sdaxtrfm253", 5).toString()
        findViewById<TextView>(ViewIds.selfDismissAfterXXTracksThirdTimeTextView)?.text =
            Prefs.getInt(App.AppContext, "sdaxtrfm25g", 10).toString()
        findViewById<ViewGroup>(ViewIds.selfDismissAfterXXTracksFirstBox)?.setOnClickListener {
            showChooseNumberDialog("sdaxtrfm2f")
        }
        findViewById<ViewGroup>(ViewIds.selfDismissAfterXXTracksSecondBox)?.setOnClickListener {
            showChooseNumberDialog("sdaxtrfm253")
        }
        findViewById<ViewGroup>(ViewIds.selfDismissAfterXXTracksThirdBox)?.setOnClickListener {
            showChooseNumberDialog("sdaxtrfm25g")
        }
        // Stored times are milliseconds and are divided by 1000 before toHoursMinutes. The
        // division is on Int, so any part of a second is dropped. The defaults come out as 0 s,
        // then 1000*60*15 = 900000 ms = 900 s, then 1800000 ms = 1800 s.
        findViewById<TextView>(ViewIds.selfDismissFirstTimeTextView).text =
            (Prefs.getInt(App.AppContext, "if2f", 0) / 1000).toHoursMinutes()
        findViewById<TextView>(ViewIds.selfDismissSecondTimeTextView).text =
            (
                Prefs.getInt(App.AppContext, "if25", 1000 * 60 * 15) / 1000
            ).toHoursMinutes()
        findViewById<TextView>(ViewIds.selfDismissThirdTimeTextView).text =
            (Prefs.getInt(App.AppContext, "if2u", 1800000) / 1000).toHoursMinutes()
        findViewById<ViewGroup>(ViewIds.selfDismissFirstBox)?.setOnClickListener {
            showChooseTimeDialog("if2f")
        }
        findViewById<ViewGroup>(ViewIds.selfDismissSecondBox)?.setOnClickListener {
            showChooseTimeDialog("if25")
        }
        findViewById<ViewGroup>(ViewIds.selfDismissThirdBox)?.setOnClickListener {
            showChooseTimeDialog("if2u")
        }
        // Everything in this block is set up only for premium. Otherwise the downloads section,
        // the enable-video row and the privacy URL keep their layout state and get no listeners.
        if (App.isPremium()) {
            findViewById<LinearLayout>(ViewIds.downloadsSettings)?.visibility = View.VISIBLE
            findViewById<CheckBox>(ViewIds.filesOnExternalCheckBox)?.isChecked =
                Prefs.getBoolean(App.AppContext, "sften3m2", true)
            findViewById<CheckBox>(ViewIds.filesOnExternalCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                PrefSwitchListenerL0.onCheckedChanged(null, isChecked)
            }
            findViewById<ViewGroup>(ViewIds.filesOnExternal)?.setOnClickListener {
                findViewById<CheckBox>(ViewIds.filesOnExternalCheckBox)?.isChecked =
                    !findViewById<CheckBox>(ViewIds.filesOnExternalCheckBox).isChecked
            }
            // Both subfolder texts show "" when nothing is stored, and each is refreshed through
            // onItemSelected under its own key.
            findViewById<TextView>(ViewIds.musicSubfolderTextView)?.text =
                Prefs.getString(App.AppContext, "if28", "")
            findViewById<TextView>(ViewIds.moviesSubfolderTextView)?.text =
                Prefs.getString(App.AppContext, "if29", "")
            findViewById<ViewGroup>(ViewIds.musicSubfolderBox)?.setOnClickListener {
                showChooseSubFolderDialog("if28")
            }
            findViewById<ViewGroup>(ViewIds.moviesSubfolderBox)?.setOnClickListener {
                showChooseSubFolderDialog("if29")
            }
            findViewById<ViewGroup>(ViewIds.enableVideoBox)?.visibility = View.VISIBLE
            // Key "ev04fhq" defaults to true, and its changes go to ExperimentalFeatureListener.
            findViewById<CheckBox>(ViewIds.enableVideoCheckBox)?.isChecked =
                Prefs.getBoolean(App.AppContext, "ev04fhq", true)
            findViewById<CheckBox>(ViewIds.enableVideoCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                ExperimentalFeatureListener.onCheckedChanged(null, isChecked)
            }
            findViewById<ViewGroup>(ViewIds.enableVideoBox)?.setOnClickListener {
                findViewById<CheckBox>(ViewIds.enableVideoCheckBox)?.isChecked =
                    !findViewById<CheckBox>(ViewIds.enableVideoCheckBox).isChecked
            }
            // This runs inside the premium block, so the first branch is the one taken here. It
            // uses the stored "privacyPolicyURL" and falls back to the privacy_policy_url
            // resource.
            findViewById<TextView>(ViewIds.privacyPolicyUrl)?.text = if (App.isPremium())
                Prefs.getString(
                    App.AppContext, "privacyPolicyURL", App.getLanguageContext().getString(
                        R.string.privacy_policy_url
                    )
                ) else App.getLanguageContext().getString(R.string.privacy_policy_url)
        }
        // Unlike the rows above it, this row is bound for every user. Key "eha8y2" defaults to
        // true, and changes go to RestartPromptListener.
        findViewById<CheckBox>(ViewIds.enableHardwareAccelerationCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "eha8y2", true)
        findViewById<CheckBox>(ViewIds.enableHardwareAccelerationCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            RestartPromptListener.onCheckedChanged(null, isChecked)
        }
        findViewById<ViewGroup>(ViewIds.enableHardwareAccelerationBox)?.setOnClickListener {
            findViewById<CheckBox>(ViewIds.enableHardwareAccelerationCheckBox)?.isChecked =
                !findViewById<CheckBox>(ViewIds.enableHardwareAccelerationCheckBox).isChecked
        }
        // Opens whatever text the privacy URL view holds when tapped. For non-premium users that
        // is the layout's own text, since only the premium block sets it.
        findViewById<ViewGroup>(ViewIds.copyrightStuff)?.setOnClickListener {
            FunctionHelper.openUrlInBrowser(findViewById<TextView>(ViewIds.privacyPolicyUrl).text.toString())
        }
        // EventBus needs at least one @Subscribe method on any object it registers, and onEvent is
        // that method here. Registering last means events are only handled once the progress view
        // is in place.
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering before super.onDestroy stops EventBus from sending events to, and holding on
     * to, a destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The hidden dark-mode page reports its progress (0 to 100); the progress view follows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DarkModeUpdateEvent) {
        // Reports with no value, or with a value below zero, are ignored. Otherwise the percentage
        // is scaled to a fraction. For example, 66 gives setProgress(0.66), and 100 gives 1.0 and
        // then setDownloading(false).
        val completed = event.completed ?: return
        if (completed < 0) return
        findViewById<DarkModeProgressView>(ViewIds.darkModeProgressView)?.setProgress(completed / 100f)
        if (completed >= 100) findViewById<DarkModeProgressView>(ViewIds.darkModeProgressView)?.setDownloading(false)
    }

    /**
     * The first menu item shows either the update label, when
     * FunctionHelper.isNewerVersionAvailable() is true, or the current version name. The whole
     * title is coloured red through a span covering every character. The item is enabled only when
     * an update exists, so the version name alone cannot be tapped.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.version_menu, menu)
        menu?.getItem(0)?.let { item ->
            val versionTitle = SpannableString(
                if (FunctionHelper.isNewerVersionAvailable()) App.getLanguageContext().getString(R.string.update) else FunctionHelper.getAppVersionName()
            )
            versionTitle.setSpan(
                ForegroundColorSpan(resources.getColour(R.color.colorRed)),
                0,
                versionTitle.length,
                0
            )
            item.title = versionTitle
            item.isEnabled = FunctionHelper.isNewerVersionAvailable()
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The back key is consumed and sent to onBackPressed, which finishes the activity. Every other
     * key goes to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate).  You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     *
     *
     *
     * Derived classes should call through to the base class for it to
     * perform the default menu handling.
     *
     *
     * @param item The menu item that was selected.
     *
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     *
     * @see .onCreateOptionsMenu
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow acts like back. The version item opens the update page only when a newer
        // version is reported, and it returns true in both cases so the base class never handles
        // it.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.versionMenuItem -> {
                if (FunctionHelper.isNewerVersionAvailable()) {
                    FunctionHelper.logTouchEvent("openPlayStoreUpdateApp")
                    FunctionHelper.openUpdatePage()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // The custom animation is applied only when the activity is finishing. Moving to the
        // background leaves the default transition in place.
        if (isFinishing) overridePendingTransition(
            R.anim.activity_enter,
            R.anim.activity_exit
        )
    }

    override fun onResume() {
        super.onResume()
        // Refreshing the flag here picks up an unlock that happened while the activity was paused,
        // for example through the purchase query started from the ads message.
        unlocked = Prefs.getBoolean(App.AppContext, "uhp232", false)
        // Temporary listener while the saved state is applied below
        findViewById<CheckBox>(ViewIds.adsCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            Prefs.put(App.AppContext, "wa232", isChecked)
        }
        // The listener set just above only writes "wa232". So setting isChecked from Prefs here
        // cannot reach the message dialogs or PrefAndMainSwitchListener left by an earlier
        // onResume.
        findViewById<CheckBox>(ViewIds.adsCheckBox)?.isEnabled = unlocked
        findViewById<CheckBox>(ViewIds.adsCheckBox)?.isChecked =
            Prefs.getBoolean(App.AppContext, "wa232", true)
        // The box tint shows the lock state: the white-washed colour when unlocked, grey when
        // locked.
        findViewById<CheckBox>(ViewIds.adsCheckBox).buttonTintList = ColorStateList.valueOf(
            App.AppContext.resources.getColour(if (unlocked) R.color.colorWhiteWashed else R.color.colorGrey)
        )
        // Only clearing the box opens a message. An unlocked user sees an informational one with
        // an okay button, and a locked user sees the close/unlock choice. In every case, checked
        // or not, the new state is then passed on to PrefAndMainSwitchListener.
        findViewById<CheckBox>(ViewIds.adsCheckBox)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (!isChecked) {
                if (unlocked) {
                    FunctionHelper.showCustomMessage(
                        this,
                        null,
                        App.getLanguageContext().getString(R.string.ads_title),
                        App.getLanguageContext().getString(R.string.ads_message),
                        null,
                        null,
                        App.getLanguageContext().getString(R.string.okay)
                    )
                } else {
                    val callback: () -> Unit = {
                        queryInstalledPurchases()
                    }
                    FunctionHelper.showCustomMessage(
                        this, null, App.getLanguageContext().getString(R.string.ads_title),
                        App.getLanguageContext().getString(R.string.ads_message),
                        null,
                        App.getLanguageContext().getString(R.string.close),
                        App.getLanguageContext().getString(R.string.unlock),
                        callback,
                        null, false
                    )
                }
            }
            PrefAndMainSwitchListener.onCheckedChanged(null, isChecked)
        }
    }

    /**
     * Playback changes do not affect anything on this screen.
     */
    override fun onPlaybackChanged(
        key: String,
        index: Int,
        play: Boolean,
        playButtonIsLegacyIcon: Boolean,
        forEmptyQueue: Boolean
    ) {
    }

    /**
     * Keys that match no branch are ignored. Each branch re-reads its key with the same default
     * used in onCreate. For example, "if25" with nothing stored gives 1000*60*15 / 1000 = 900
     * seconds.
     */
    override fun onItemSelected(selfDismissTimeKey: String) {
        when (selfDismissTimeKey) {
            "sdaxtrfm2f" -> {
                findViewById<TextView>(ViewIds.selfDismissAfterXXTracksFirstTimeTextView)?.text =
                    Prefs.getInt(App.AppContext, "sdaxtrfm2f", 1).toString()
            }
            "sdaxtrfm253" -> {
                findViewById<TextView>(ViewIds.selfDismissAfterXXTracksSecondTimeTextView)?.text =
                    Prefs.getInt(App.AppContext, "sdaxtrfm253", 5).toString()

            }
            "sdaxtrfm25g" -> {
                findViewById<TextView>(ViewIds.selfDismissAfterXXTracksThirdTimeTextView)?.text =
                    Prefs.getInt(App.AppContext, "sdaxtrfm25g", 10).toString()

            }
            "if2f" -> {
                findViewById<TextView>(ViewIds.selfDismissFirstTimeTextView)?.text =
                    (Prefs.getInt(App.AppContext, "if2f", 0) / 1000).toHoursMinutes()
            }
            "if25" -> {
                findViewById<TextView>(ViewIds.selfDismissSecondTimeTextView)?.text =
                    (Prefs.getInt(App.AppContext, "if25", 1000 * 60 * 15) / 1000).toHoursMinutes()
            }
            "if2u" -> {
                findViewById<TextView>(ViewIds.selfDismissThirdTimeTextView)?.text =
                    (Prefs.getInt(App.AppContext, "if2u", 1800000) / 1000).toHoursMinutes()
            }
            "if28" -> findViewById<TextView>(ViewIds.musicSubfolderTextView)?.text =
                Prefs.getString(App.AppContext, "if28", "")
            "if29" -> findViewById<TextView>(ViewIds.moviesSubfolderTextView)?.text =
                Prefs.getString(App.AppContext, "if29", "")
            "atpnops33" -> {
                val chosenPlaylistBoxTitle = Prefs.getString(App.AppContext, "atpnops33", "")
                findViewById<TextView>(ViewIds.chosenPlaylistBoxTextView)?.text =
                    chosenPlaylistBoxTitle
                findViewById<TextView>(ViewIds.chosenPlaylistBoxHeaderTextView)?.text =
                    App.getLanguageContext().getString(
                        if (!chosenPlaylistBoxTitle.isNullOrEmpty()) R.string.chosen_playlist else R.string.choose_playlist
                    )
            }
        }
    }
}
