/*
 * Restyles the All and Favourites filter tabs whenever the delegated Boolean is set: true
 * highlights All, false highlights Favourites. It then saves the value to Prefs and asks the
 * fragment to refilter. afterChange runs on every assignment, including one that repeats the
 * current value.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import androidx.appcompat.widget.AppCompatTextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class AllFavouritesFilterObserver(private val initial: Boolean, initialValue: Boolean, private val fragment: StationsViewFragment) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Without a view or a matching id, the restyling is skipped, but the pref write and
        // refilter below still run.
        fragment.view?.findViewById<AppCompatTextView?>(ViewIds.stationFilterAll)?.also { tv ->
            val bgDrawable = if (newValue) App.AppContext.resources.getDrawableNew(
                    R.drawable.rounded_tab_background_selected) else null
            tv.background = bgDrawable
            tv.setTextColor(App.AppContext.resources.getColour(
                    if (newValue) R.color.colorWhite else R.color.colorLightGrey))
        }

        // This tab uses the inverse condition, so true gives All the selected drawable with white
        // text and Favourites no background with light grey text.
        fragment.view?.findViewById<AppCompatTextView?>(ViewIds.stationFilterFavourites)?.also { tv ->
            val bgDrawable = if (!newValue) App.AppContext.resources.getDrawableNew(
                    R.drawable.rounded_tab_background_selected) else null
            tv.background = bgDrawable
            tv.setTextColor(App.AppContext.resources.getColour(
                    if (newValue) R.color.colorLightGrey else R.color.colorWhite))
        }

        // Written on each set, so the flag is stored even when the fragment has no view.
        Prefs.put(App.AppContext, "rasg42", newValue)

        // Runs last, and the delegate already holds newValue, so the fragment reads the new flag
        // while refiltering.
        fragment.onPlaylistsFilterChanged()
    }
}
