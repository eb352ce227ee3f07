package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

import g.l.c.a.e.e_2

class WholeNumberFormatter(customLineChart: CustomLineChart

) : e_2() {

    private var chart: CustomLineChart

    init {
        chart = customLineChart
    }

    /**
     * Only whole values get a label; fractional axis values return an empty string, so no decimal
     * ticks are drawn.
     */
    override fun d(value: Float): String {
        return if (value == kotlin.math.floor(value)) {
            value.toInt().toString()
        } else {
            ""
        }
    }
}
