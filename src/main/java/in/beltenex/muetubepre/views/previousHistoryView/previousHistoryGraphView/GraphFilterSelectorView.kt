/*
 * Shows a row of tabs for two filter choices: a day, month or year grouping, and a count or
 * duration measure. Both selections are restored from Prefs when the view is built and change when
 * a tab is tapped. updateTabs then repaints the tabs, saves both selections back to Prefs and
 * reports the change to a GraphFilterListener. Callers set the listener and call setupViews, then
 * call updateTabs once to paint the saved selection.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew

class GraphFilterSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 0 is day, 1 is month and 2 is year; if any other value is stored, updateTabs highlights none
     * of the three tabs.
     */
    private var dayMonthYearIndex = 0
    /**
     * 0 is count and 1 is duration, matching the two tabs painted in updateTabs.
     */
    private var countDurationIndex = 0

    private var filterChangedListener: GraphFilterListener? = null

    init {

        addView(View.inflate(context, R.layout.graph_filter_selector_view, null))

        // Restores the last selection from the same Prefs keys that updateTabs writes, defaulting
        // to the first tab of each row.
        dayMonthYearIndex = Prefs.getInt(App.activityRef, "gfdmyi1", 0)
        countDurationIndex = Prefs.getInt(App.activityRef, "gdcdi1", 0)

    }

    /**
     * Setting the listener does not notify it; the first notification comes from the next
     * updateTabs call.
     */
    public var iGraphFilterChanged: GraphFilterListener?
        get() {
            return this.filterChangedListener
        }
        set(value) {
            this.filterChangedListener = value
        }

    /**
     * The setters only store the index; nothing is repainted, saved or reported until updateTabs
     * runs.
     */
    public var graphFilterDayMonthYearIndex: Int
        get() {
            return this.dayMonthYearIndex
        }
        set(value) {
            this.dayMonthYearIndex = value
        }

    public var graphFilterCountDurationIndex: Int
        get() {
            return this.countDurationIndex
        }
        set(value) {
            this.countDurationIndex = value
        }

    /**
     * Repaints all five tabs: the tab matching each stored index gets the selected background and
     * white text, and the others lose their background and turn light grey. It then saves both
     * indices and notifies the listener.
     */
    fun updateTabs() {

        findViewById<AppCompatTextView>(R.id.graphFilterDay)?.apply {

            background = if (dayMonthYearIndex == 0) App.activityRef.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            setTextColor(App.activityRef.resources.getColour(if (dayMonthYearIndex == 0) R.color.colorWhite else R.color.colorLightGrey))

        }

        findViewById<AppCompatTextView>(R.id.graphFilterMonth)?.apply {

            background = if (dayMonthYearIndex == 1) App.activityRef.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            setTextColor(App.activityRef.resources.getColour(if (dayMonthYearIndex == 1) R.color.colorWhite else R.color.colorLightGrey))

        }

        findViewById<AppCompatTextView>(R.id.graphFilterYear)?.apply {

            background = if (dayMonthYearIndex == 2) App.activityRef.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            setTextColor(App.activityRef.resources.getColour(if (dayMonthYearIndex == 2) R.color.colorWhite else R.color.colorLightGrey))

        }

        findViewById<AppCompatTextView>(R.id.graphFilterCount)?.apply {

            background = if (countDurationIndex == 0) App.activityRef.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            setTextColor(App.activityRef.resources.getColour(if (countDurationIndex == 0) R.color.colorWhite else R.color.colorLightGrey))

        }

        findViewById<AppCompatTextView>(R.id.graphFilterDuration)?.apply {

            background = if (countDurationIndex == 1) App.activityRef.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            setTextColor(App.activityRef.resources.getColour(if (countDurationIndex == 1) R.color.colorWhite else R.color.colorLightGrey))

        }

        // Saving comes before the callback because the listener may read these keys; the graph
        // fragment's updateChart does, so swapping the order would draw the chart with the old
        // selection.
        Prefs.put(App.activityRef, "gfdmyi1", dayMonthYearIndex)
        Prefs.put(App.activityRef, "gdcdi1", countDurationIndex)

        filterChangedListener?.onFilterChanged()

    }

    fun setupViews() {

        // When isDeviceLanguage reports false, the labels are replaced with strings from
        // App.getLanguageContext().
        if (FunctionHelper.isDeviceLanguage().not()) {

            findViewById<AppCompatTextView>(R.id.graphFilterCount)?.text = App.getLanguageContext().getString(R.string.graph_filter_count)
            findViewById<AppCompatTextView>(R.id.graphFilterDuration)?.text = App.getLanguageContext().getString(R.string.graph_filter_duration)
            findViewById<AppCompatTextView>(R.id.graphFilterDay)?.text = App.getLanguageContext().getString(R.string.graph_filter_day)
            findViewById<AppCompatTextView>(R.id.graphFilterMonth)?.text = App.getLanguageContext().getString(R.string.graph_filter_month)
            findViewById<AppCompatTextView>(R.id.graphFilterYear)?.text = App.getLanguageContext().getString(R.string.graph_filter_year)

        }

        // Each tab sets only its own row's index and calls updateTabs, so tapping a tab that is
        // already selected still saves and reloads.
        findViewById<AppCompatTextView>(R.id.graphFilterDay)?.setOnClickListener {
            this.graphFilterDayMonthYearIndex = 0
            updateTabs()
        }

        findViewById<AppCompatTextView>(R.id.graphFilterMonth)?.setOnClickListener {
            this.graphFilterDayMonthYearIndex = 1
            updateTabs()
        }

        findViewById<AppCompatTextView>(R.id.graphFilterYear)?.setOnClickListener {
            this.graphFilterDayMonthYearIndex = 2
            updateTabs()
        }

        findViewById<AppCompatTextView>(R.id.graphFilterCount)?.setOnClickListener {
            this.graphFilterCountDurationIndex = 0
            updateTabs()
        }

        findViewById<AppCompatTextView>(R.id.graphFilterDuration)?.setOnClickListener {
            this.graphFilterCountDurationIndex = 1
            updateTabs()
        }

    }

}
