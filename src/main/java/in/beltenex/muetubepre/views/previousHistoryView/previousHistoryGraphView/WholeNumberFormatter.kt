/*
 * Formats chart values as whole numbers only: 3.0 becomes "3", while a fractional value such as
 * 2.5 yields an empty label, so only integer steps get text.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

import com.github.mikephil.charting.formatter.ValueFormatter

class WholeNumberFormatter(customLineChart: CustomLineChart

) : ValueFormatter() {

    private var chart: CustomLineChart

    init {
        chart = customLineChart
    }

    override fun getFormattedValue(value: Float): String {
        return if (value == kotlin.math.floor(value)) {
            value.toInt().toString()
        } else {
            ""
        }
    }
}
