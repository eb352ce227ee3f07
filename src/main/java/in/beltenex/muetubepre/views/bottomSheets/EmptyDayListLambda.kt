package `in`.beltenex.muetubepre.views.bottomSheets

import ca.fentatec.materialdaypicker.MaterialDayPicker

/**
 * Day list callback that ignores the given days.
 */
internal object EmptyDayListLambda : (List<MaterialDayPicker.Weekday>) -> Unit {
    /**
     * Intentionally does nothing with the selected days.
     */
    override fun invoke(days: List<MaterialDayPicker.Weekday>) {}
}
