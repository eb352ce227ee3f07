/*
 * Shows the Locations filter tab as selected whenever a non-empty location list is assigned, and
 * unselected for null or empty, then triggers a refilter.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import androidx.appcompat.widget.AppCompatTextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class LocationsFilterObserver(private val initial: List<String>?, initialValue: List<String>?, private val fragment: StationsViewFragment) : ObservableProperty<List<String>?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: List<String>?, newValue: List<String>?) {
        // Null and empty both fail the == true test. A list with one location sets the selected
        // background and white text, and an empty list clears the background and sets light grey.
        fragment.view?.findViewById<AppCompatTextView?>(ViewIds.stationFilterLocations)?.also { tv ->
            val bgDrawable = if (newValue?.isNotEmpty() == true) App.AppContext.resources.getDrawableNew(
                    R.drawable.rounded_tab_background_selected) else null
            tv.background = bgDrawable
            tv.setTextColor(App.AppContext.resources.getColour(
                    if (newValue?.isNotEmpty() == true) R.color.colorWhite else R.color.colorLightGrey))
        }
        // Called on every assignment, including an unchanged value, whether or not the tab view
        // was found.
        fragment.onPlaylistsFilterChanged()
    }
}
