/*
 * Holds which days must be selected and which deselected between two states.
 */
package ca.fentatec.materialdaypicker

data class SelectionDifference(
        val daysToSelect: List<MaterialDayPicker.Weekday>,
        val daysToDeselect: List<MaterialDayPicker.Weekday>
)
