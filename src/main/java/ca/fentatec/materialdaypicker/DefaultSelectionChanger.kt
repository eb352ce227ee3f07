/*
 * Implements SelectionChanger by passing each call to the matching SelectionState method, which
 * returns a new state and leaves the old one unchanged.
 */
package ca.fentatec.materialdaypicker

internal open class DefaultSelectionChanger : SelectionChanger {
    override fun select(lastSelectionState: SelectionState, dayToSelect: MaterialDayPicker.Weekday): SelectionState {
        return lastSelectionState.selectDay(dayToSelect)
    }

    override fun deselect(lastSelectionState: SelectionState, dayToDeselect: MaterialDayPicker.Weekday): SelectionState {
        return lastSelectionState.deselectDay(dayToDeselect)
    }
}
