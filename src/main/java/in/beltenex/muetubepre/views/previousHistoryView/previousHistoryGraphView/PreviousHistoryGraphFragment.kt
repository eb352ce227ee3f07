/*
 * Shows the listening history as a chart with totals and reloads it whenever the filter selector
 * reports a change. On view creation it pads the stored history with empty entries for days that
 * have none. It then sets itself as the selector's listener and calls updateTabs, whose callback
 * starts the first loadChartData. loadChartData subscribes to the repository and passes each
 * emitted list to updateChart, which applies the saved filter and shows the totals.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.history.HistoryCountEntity
import `in`.beltenex.muetubepre.database.history.HistoryRepository
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.add
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.startOfDay
import `in`.beltenex.muetubepre.utils.toCalendar
import `in`.beltenex.muetubepre.utils.toHoursMinutes
import `in`.beltenex.muetubepre.utils.toMinutes2
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import `in`.beltenex.muetubepre.utils.withCommas

class PreviousHistoryGraphFragment : Fragment(), GraphFilterListener {

    /**
     * Holds the single live history subscription; loadChartData clears it before subscribing
     * again, and onDestroy disposes it.
     */
    private val disposables = CompositeDisposable()

    var historyRepository = HistoryRepository()
        private set

    override fun onFilterChanged() {

        loadChartData()

    }

    override fun onDestroyView() {

        super.onDestroyView()

    }

    /**
     * The subscription lasts until onDestroy, not onDestroyView; updateChart reaches the view only
     * through view?, so an emission that arrives while there is no view skips the view updates.
     */
    override fun onDestroy() {

        super.onDestroy()

        disposables.clear()
        disposables.dispose()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.previous_history_graph_view, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        if (FunctionHelper.isDeviceLanguage().not()) {

            requireView().findViewById<TextView>(R.id.statsTotal)?.text = App.getLanguageContext().getString(R.string.total)

        }

        fillMissingDays()

        requireView().findViewById<GraphFilterSelectorView?>(R.id.graphFilterSelectorView)?.iGraphFilterChanged = this
        requireView().findViewById<GraphFilterSelectorView?>(R.id.graphFilterSelectorView)?.setupViews()
        // This must follow setting the listener, because updateTabs calls onFilterChanged, and
        // that call is what first loads the chart.
        requireView().findViewById<GraphFilterSelectorView?>(R.id.graphFilterSelectorView)?.updateTabs()

        requireView().findViewById<ExtendedFloatingActionButton?>(R.id.previousHistoryGraphClear)?.setOnClickListener {

            // On confirmation the history is cleared and fillMissingDays runs again, which inserts
            // a single default entry if the history then reads as empty.
            FunctionHelper.showCustomMessage(
                message = App.getLanguageContext().getString(R.string.are_you_sure_clear_stats),
                buttonNoCancelText = App.getLanguageContext().getString(R.string.cancel),
                buttonYesOkText = App.getLanguageContext().getString(R.string.okay),
                yesAction = {

                    historyRepository.clearHistory()

                    fillMissingDays()

                    App.mainActivity?.pauseWebView()

                }
            )

        }

    }

    // Inserts empty entries for every day since the first entry that has no entry of its own.
    fun fillMissingDays() {

        val missingDays = mutableListOf<HistoryCountEntity>()

        val entries = historyRepository.history

        // With no history yet, a single default HistoryCountEntity is stored instead of padding.
        if (entries.isNullOrEmpty()) {

            missingDays.add(HistoryCountEntity())

        } else {

            // Counts whole days from the first entry's day to today; for example, a first entry
            // dated three days ago gives 3, and the loop checks the three days after it.
            val daysDifference = abs(TimeUnit.MILLISECONDS.toDays(
                                    Calendar.getInstance().time.startOfDay().time
                                            - entries.first().date.startOfDay().time
                                )).toInt()

            for (day in (1..daysDifference)) {

                val calendarDate = entries.first().date.toCalendar().apply {

                    add(days = day)

                }

                val expectedDay = calendarDate.time.startOfDay()

                // A day matched by exactly one entry is left alone; any other match count gets an
                // empty entry for that day.
                if (entries.filter { (it.date == expectedDay) }.size == 1) continue

                missingDays.add(HistoryCountEntity(expectedDay))

            }

        }

        if (missingDays.isNotEmpty()) historyRepository.insertEntries(missingDays)

    }

    fun updateChart(newEntries: MutableList<HistoryCountEntity>?) {

        // A null list (the error path) and an empty list both show the empty-state layout.
        view?.findViewById<ConstraintLayout?>(R.id.previousHistoryGraphEmpty)?.visibility = if (newEntries.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Reads the indices saved by GraphFilterSelectorView.updateTabs; 0 maps to DAYS, 1 to
        // MONTHS and any other value to YEARS.
        val graphInDaysMonthsYearsKey = when (Prefs.getInt(App.activityRef, "gfdmyi1", 0)) {

            0 -> "DAYS"
            1 -> "MONTHS"
            else -> "YEARS"

        }

        val showGraphInCountDurationKey = if (Prefs.getInt(App.activityRef, "gdcdi1", 0) == 0) "COUNT" else "DURATION"

        // reduceOrNull returns null for an empty list, so both totals fall back to 0; for example,
        // counts of 2, 0 and 5 give 7.
        val totalCount = newEntries?.map { it.trackCount }?.reduceOrNull { acc, i -> acc + i } ?: 0

        val totalDuration = newEntries?.map { it.tracksTotalDurationSeconds }?.reduceOrNull { acc, i -> acc + i } ?: 0

        view?.findViewById<TextView?>(R.id.statsTotalCount)?.text = totalCount.withCommas() + " " + App.getLanguageContext().resources.getQuantityString(R.plurals.tracks_plural, totalCount)
        view?.findViewById<TextView?>(R.id.statsTotalDuration)?.text = totalDuration.toLong().toHoursMinutes()

        Prefs.apply {

            // Both totals are also saved to Prefs, with the duration stored as minutes rounded up.
            put(App.activityRef, "tc302", totalCount)
            put(App.activityRef, "dmc404", totalDuration.toLong().toMinutes2(roundUp = true))

        }

        view?.findViewById<CustomLineChart?>(R.id.customLineChart)?.setHistory(
            newEntries,
            graphInDaysMonthsYearsKey, showGraphInCountDurationKey)

    }

    /**
     * Clearing first drops the previous subscription, so each filter change leaves only one
     * observer feeding updateChart; an error from the stream shows the empty state.
     */
    fun loadChartData() {

        disposables.clear()

        disposables.add(

                historyRepository.observeAll()!!
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({

                            updateChart(it.toMutableList())

                        }, {

                            updateChart(null)

                        })

        )

    }

}
