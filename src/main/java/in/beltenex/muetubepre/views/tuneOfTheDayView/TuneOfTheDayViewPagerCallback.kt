/*
 * Lets the pager ask its host to expand or hide the expansion section.
 */
package `in`.beltenex.muetubepre.views.tuneOfTheDayView

interface TuneOfTheDayViewPagerCallback {
    fun expandLayout()
    fun updateVisibility(newState: Int)
    fun hideExpansion()
}
