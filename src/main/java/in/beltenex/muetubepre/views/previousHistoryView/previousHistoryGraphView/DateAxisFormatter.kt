/*
 * Turns an x-axis position on a CustomLineChart into a date label. It reads the entry at that
 * index from the chart's values and formats its date according to the chart's
 * showGraphInDaysMonthsYearsKey.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

import com.github.mikephil.charting.formatter.ValueFormatter
import `in`.beltenex.muetubepre.utils.formatDate

class DateAxisFormatter(private val customLineChart: CustomLineChart) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val index = value.toInt()

        // The axis value is truncated to an index, so 2.7 reads entry 2; a position outside the
        // list gets an empty label.
        if (index !in customLineChart.values.indices) return ""

        val historyCountEntity = customLineChart.values[index].date

        return when (customLineChart.showGraphInDaysMonthsYearsKey) {

            "DAYS" ->
            {

                historyCountEntity.formatDate(null, false, null, true, false)

            }

            "MONTHS" ->
            {

                historyCountEntity.formatDate(null, null, false, true, false)

            }

            "YEARS" ->
            {

                historyCountEntity.formatDate(
                    null, true, false, true, false)

            }

            else ->
            {

                ""

            }

        }

    }

}
