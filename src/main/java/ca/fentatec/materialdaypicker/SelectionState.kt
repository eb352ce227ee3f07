/*
 * Immutable list of selected days: selecting appends the day even if it is already present, and
 * deselecting removes only its first occurrence.
 */
package ca.fentatec.materialdaypicker

data class SelectionState(
        val selectedDays: List<MaterialDayPicker.Weekday> = emptyList()
) {
    fun selectDay(dayToSelect: MaterialDayPicker.Weekday): SelectionState =
            copy(selectedDays = selectedDays.plus(dayToSelect))

    fun deselectDay(dayToDeselect: MaterialDayPicker.Weekday): SelectionState =
            copy(selectedDays = selectedDays.minus(dayToDeselect))
}
