/*
 * Compares two selection states and lists the days that were added and the days that were removed,
 * keeping the order each source list holds them in.
 */
package ca.fentatec.materialdaypicker

internal fun calculateDifference(initialSelectionState: SelectionState, finalSelectionState: SelectionState): SelectionDifference {
    val initialDays = initialSelectionState.selectedDays
    val finalDays = finalSelectionState.selectedDays

    // A day listed twice in the initial state and absent from the final one is added here twice.
    val daysToDeselect = ArrayList<MaterialDayPicker.Weekday>()
    initialDays.forEach {
        if (!finalDays.contains(it)) {
            daysToDeselect.add(it)
        }
    }

    val daysToSelect = ArrayList<MaterialDayPicker.Weekday>()
    finalDays.forEach {
        if (!initialDays.contains(it)) {
            daysToSelect.add(it)
        }
    }

    return SelectionDifference(daysToSelect, daysToDeselect)
}
