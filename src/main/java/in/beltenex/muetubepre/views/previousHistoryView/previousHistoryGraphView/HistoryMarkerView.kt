/*
 * Builds the popup label shown over a highlighted point of a CustomLineChart in the history graph.
 * refreshContent reads the chart's two mode keys. One key picks whether the y value is shown as a
 * pluralised track count or as a time span. The other picks how the date of the matching entry in
 * values is formatted. The two parts are joined into one TextView line before the base MarkerView
 * is refreshed, and getOffset places the popup relative to the point.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.data.Entry

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.formatDate
import `in`.beltenex.muetubepre.utils.toHoursMinutes

@SuppressLint("ViewConstructor")
class HistoryMarkerView(context: Context?, val customLineChart: CustomLineChart) :
    MarkerView(context, R.layout.custom_marker_view) {
    private val contentView: TextView = findViewById(R.id.tvContent)
    override fun refreshContent(e: Entry, highlight: Highlight) {
        val valueText = e.y.toInt().toString()

        // With the key COUNT the text is the number plus the plural tracks label from the language
        // context. With DURATION the value is multiplied by 60 before toHoursMinutes, so 90
        // becomes 5400. Any other key leaves the value part empty.
        val isDuration = customLineChart.showGraphCountOrDurationKey == "COUNT"
        var valuePart =
            if (isDuration) valueText + " " + App.getLanguageContext().resources
                .getQuantityString(R.plurals.tracks_plural, valueText.toInt()) + " - " else if (customLineChart.showGraphCountOrDurationKey == "DURATION") (
                valueText
                    .toInt() * 60
            ).toHoursMinutes() + " - " else ""

        var datePart = ""
        // The entry's x is used as an index into values, so x must fall within that list or the
        // lookup throws.
        val date = customLineChart.values[e.x.toInt()].date
        // An unrecognised granularity key leaves datePart empty, so only the value part is shown.
        if (customLineChart.showGraphInDaysMonthsYearsKey == "DAYS") {
            datePart = date.formatDate(
                withTime = false,
                monthShortCuts = false,
                showDay = true,
                showYear = true,
                withHourMinute = false
            )
        } else if (customLineChart.showGraphInDaysMonthsYearsKey == "MONTHS") {
            datePart = date.formatDate(
                null,
                monthShortCuts = false,
                showDay = false,
                showYear = true,
                withHourMinute = false
            )
        } else if (customLineChart.showGraphInDaysMonthsYearsKey == "YEARS") {
            datePart = date.formatDate(null, monthShortCuts = true, showDay = false, showYear = true, withHourMinute = false)
        }
        contentView.text = "" + valuePart + datePart

        super.refreshContent(e, highlight)
    }


    override
    fun getOffset(): MPPointF {
        // Moving left by half the width and up by the full height centres the popup just above the
        // point; a 200 by 80 view gets (-100, -80).
        return MPPointF(-(width / 2).toFloat(), -height.toFloat())
    }

}
