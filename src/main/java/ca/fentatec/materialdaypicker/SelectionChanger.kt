/*
 * Defines how one selection state turns into the next when a day is selected or deselected.
 */
package ca.fentatec.materialdaypicker

interface SelectionChanger {
    fun select(lastSelectionState: SelectionState, dayToSelect: MaterialDayPicker.Weekday): SelectionState
    fun deselect(lastSelectionState: SelectionState, dayToDeselect: MaterialDayPicker.Weekday): SelectionState
}
