/*
 * A filter bar for playlists that holds three selections: the tab among playlistFilterAll,
 * playlistFilterCreated and playlistFilterSaved (0, 1, 2), the name-or-date sort tab (0, 1), and
 * the sort direction. The values are loaded from Prefs at construction, but nothing is painted and
 * no click is wired until the owner calls setupListeners and refreshViews. Each click handler
 * changes one field and calls refreshViews. refreshViews repaints the tabs and sort icon, writes
 * all three values back to Prefs and notifies iPlaylistsFilterChanged, so an initial refreshViews
 * also fires the listener.
 */
package `in`.beltenex.muetubepre.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew

class PlaylistsFilterSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 0 highlights the All tab, 1 Created, 2 Saved; any other value leaves all three
     * unhighlighted.
     */
    var playlistFilterAllCreatedSharedIndex: Int = 0
    /**
     * 0 highlights the Name tab and 1 the Date tab. This is independent of the All/Created/Saved
     * choice.
     */
    var playlistFilterNameDateIndex: Int = 0
    /**
     * True shows ic_sort_asc and false shows ic_sort_dsc. It is flipped only by the order button.
     */
    var playlistFilterNameDateAsc: Boolean = true

    /**
     * Called at the end of every refreshViews, after the values have been saved, so a listener
     * reading Prefs sees the new selection.
     */
    var iPlaylistsFilterChanged: IPlaylistsFilterChanged? = null

    init {
        // The layout is inflated without a parent and then added, so its root becomes this frame's
        // single child and the later findViewById calls search inside it.
        addView(View.inflate(context, R.layout.playlists_filter_selector_view, null))

        // The defaults match the field initializers, so with no saved values the bar starts on
        // All, Name and ascending.
        playlistFilterAllCreatedSharedIndex = Prefs.getInt(App.AppContext, "pfacsi1", 0)
        playlistFilterNameDateIndex = Prefs.getInt(App.AppContext, "pfndi1", 0)
        playlistFilterNameDateAsc = Prefs.getBoolean(App.AppContext, "pfnda1", true)
    }

    fun refreshViews() {

        findViewById<AppCompatTextView>(ViewIds.playlistFilterAll)?.let {
            // Each tab follows the same rule: the selected one gets the rounded background and
            // white text, and the rest get no background and light grey text.
            it.background = if (playlistFilterAllCreatedSharedIndex == 0) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            it.setTextColor(App.AppContext.resources.getColour(if (playlistFilterAllCreatedSharedIndex == 0) R.color.colorWhite else R.color.colorLightGrey))
        }
        findViewById<AppCompatTextView>(ViewIds.playlistFilterCreated)?.let {
            it.background = if (playlistFilterAllCreatedSharedIndex == 1) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            it.setTextColor(App.AppContext.resources.getColour(if (playlistFilterAllCreatedSharedIndex == 1) R.color.colorWhite else R.color.colorLightGrey))
        }
        findViewById<AppCompatTextView>(ViewIds.playlistFilterSaved)?.let {
            it.background = if (playlistFilterAllCreatedSharedIndex == 2) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            it.setTextColor(App.AppContext.resources.getColour(if (playlistFilterAllCreatedSharedIndex == 2) R.color.colorWhite else R.color.colorLightGrey))
        }

        findViewById<ImageButton>(ViewIds.playlistsOrderByAsc)?.let {
            it.setImageDrawable(App.AppContext.resources.getDrawableNew(if(playlistFilterNameDateAsc) R.drawable.ic_sort_asc else R.drawable.ic_sort_dsc))
        }

        findViewById<AppCompatTextView>(ViewIds.playlistFilterName)?.let {
            it.background = if (playlistFilterNameDateIndex == 0) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            it.setTextColor(App.AppContext.resources.getColour(if (playlistFilterNameDateIndex == 0) R.color.colorWhite else R.color.colorLightGrey))
        }
        findViewById<AppCompatTextView>(ViewIds.playlistFilterDate)?.let {
            it.background = if (playlistFilterNameDateIndex == 1) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null
            it.setTextColor(App.AppContext.resources.getColour(if (playlistFilterNameDateIndex == 1) R.color.colorWhite else R.color.colorLightGrey))
        }

        // Persist the current selection and notify the listener
        Prefs.put(App.AppContext, "pfacsi1", playlistFilterAllCreatedSharedIndex)
        // The values are saved on every refresh, not only on clicks, so calling refreshViews after
        // changing a field from outside also persists it.
        Prefs.put(App.AppContext, "pfndi1", playlistFilterNameDateIndex)
        Prefs.put(App.AppContext, "pfnda1", playlistFilterNameDateAsc)

        // This fires even when nothing changed, for example when the user clicks the tab that is
        // already selected.
        iPlaylistsFilterChanged?.onPlaylistsFilterChanged()
    }

    /**
     * Must be called after construction for the bar to react to taps. Each handler sets one field
     * and leaves the other two selections as they were.
     */
    fun setupListeners() {
        // The tint is applied only in dark mode.
        if (App.isDarkMode()) {
            findViewById<LinearLayout>(ViewIds.playlistsFilterContainer)?.setBackgroundColor(App.AppContext.resources.getColour(R.color.colorVideoGreyTinyBitLighter))
        }

        findViewById<AppCompatTextView>(ViewIds.playlistFilterAll)?.setOnClickListener {
            playlistFilterAllCreatedSharedIndex = 0
            refreshViews()
        }
        findViewById<AppCompatTextView>(ViewIds.playlistFilterCreated)?.setOnClickListener {
            playlistFilterAllCreatedSharedIndex = 1
            refreshViews()
        }
        findViewById<AppCompatTextView>(ViewIds.playlistFilterSaved)?.setOnClickListener {
            playlistFilterAllCreatedSharedIndex = 2
            refreshViews()
        }

        findViewById<ImageButton>(ViewIds.playlistsOrderByAsc)?.setOnClickListener {
            // Only the direction flips. For example, Date with ascending becomes Date with
            // descending.
            playlistFilterNameDateAsc = !playlistFilterNameDateAsc
            refreshViews()
        }

        findViewById<AppCompatTextView>(ViewIds.playlistFilterName)?.setOnClickListener {
            playlistFilterNameDateIndex = 0
            refreshViews()
        }
        findViewById<AppCompatTextView>(ViewIds.playlistFilterDate)?.setOnClickListener {
            playlistFilterNameDateIndex = 1
            refreshViews()
        }
    }

}
