/*
 * Shows the downloads filter bar: three tabs (all, audio, video), a name or date sort choice, and
 * an ascending/descending toggle. The three selection fields are read from Prefs at construction.
 * Each click changes one field and calls refreshFilterViews, which restyles the controls, writes
 * all three fields back to Prefs and then notifies iDownloadsFilterChanged. init calls neither
 * setClickListeners nor refreshFilterViews, so the owner must call them to wire the clicks and to
 * show the stored selection.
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

class DownloadsFilterSelectorView: FrameLayout{
    /**
     * Called at the end of every refreshFilterViews, after the preferences are written; when null,
     * changes are only saved.
     */
    var iDownloadsFilterChanged: ActionListener? = null
    /**
     * 0 selects the All tab, 1 Audio and 2 Video, matching the checks in refreshFilterViews. It is
     * stored under "dfacsi1" and defaults to 0.
     */
    var downloadFilterAllCreatedSharedIndex: Int = 0
    /**
     * 0 sorts by name and 1 by date; with no stored value under "dfndi1" it starts at 1.
     */
    var downloadFilterNameDateIndex: Int = 0
    /**
     * The false initializer is overwritten in init by the stored "dfnda1" value, which defaults to
     * true (ascending icon).
     */
    var downloadFilterNameDateAsc: Boolean = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr)

    init {
        // The layout is inflated without a parent and then added, so it gets FrameLayout's default
        // match_parent layout params, not the layout root's own size attributes.
        addView( inflate(context, R.layout.downloads_filter_selector_view, null))

        downloadFilterAllCreatedSharedIndex = Prefs.getInt(App.AppContext, "dfacsi1", 0)
        downloadFilterNameDateIndex = Prefs.getInt(App.AppContext, "dfndi1", 1)
        downloadFilterNameDateAsc = Prefs.getBoolean(App.AppContext, "dfnda1", true)
    }

    /**
     * Each tab whose index matches gets the selected background and white text; every other tab
     * gets no background and light grey text. An index outside its range highlights no tab. Views
     * missing from the layout are skipped by the safe calls.
     */
    fun refreshFilterViews() {
        findViewById<AppCompatTextView>(ViewIds.playlistFilterAll)?.run {
            background = if(downloadFilterAllCreatedSharedIndex == 0) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null

            setTextColor((App.AppContext.resources).getColour(if(downloadFilterAllCreatedSharedIndex == 0) R.color.colorWhite else R.color.colorLightGrey))
        }

        findViewById<AppCompatTextView>(ViewIds.playlistFilterAudio)?.run {
            background = if(downloadFilterAllCreatedSharedIndex == 1) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null

            setTextColor((App.AppContext.resources).getColour(if(downloadFilterAllCreatedSharedIndex == 1) R.color.colorWhite else R.color.colorLightGrey))
        }

        findViewById<AppCompatTextView>(ViewIds.playlistFilterVideo)?.run {
            background = if(downloadFilterAllCreatedSharedIndex == 2) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null

            setTextColor((App.AppContext.resources).getColour(if(downloadFilterAllCreatedSharedIndex == 2) R.color.colorWhite else R.color.colorLightGrey))
        }

        findViewById<ImageButton>(ViewIds.playlistsOrderByAsc)?.run{
            setImageDrawable((App.AppContext.resources).getDrawableNew(if(downloadFilterNameDateAsc) R.drawable.ic_sort_asc else R.drawable.ic_sort_dsc))
        }

        findViewById<AppCompatTextView>(ViewIds.playlistFilterName)?.run {
            background = if(downloadFilterNameDateIndex == 0) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null

            setTextColor((App.AppContext.resources).getColour(if(downloadFilterNameDateIndex == 0) R.color.colorWhite else R.color.colorLightGrey))
        }

        findViewById<AppCompatTextView>(ViewIds.playlistFilterDate)?.run {
            background = if(downloadFilterNameDateIndex == 1) App.AppContext.resources.getDrawableNew(R.drawable.rounded_tab_background_selected) else null

            setTextColor((App.AppContext.resources).getColour(if(downloadFilterNameDateIndex == 1) R.color.colorWhite else R.color.colorLightGrey))
        }

        // Writing here means every click is saved at once. Calling this without a change just
        // rewrites the same values.
        Prefs.put(App.AppContext, "dfacsi1", downloadFilterAllCreatedSharedIndex)
        Prefs.put(App.AppContext, "dfndi1", downloadFilterNameDateIndex)
        Prefs.put(App.AppContext, "dfnda1", downloadFilterNameDateAsc)

        // The listener runs only after the new state has been saved to Prefs.
        iDownloadsFilterChanged?.onAction()
    }

    /**
     * The dark-mode tint is applied here, so it appears only once the owner calls this method.
     */
    fun setClickListeners() {
        // The container background is tinted only in dark mode. Otherwise the layout's
        // own colour stays.
        if(App.isDarkMode()) {
            findViewById<LinearLayout>(ViewIds.playlistsFilterContainer)?.run {
                setBackgroundColor((App.AppContext.resources).getColour(R.color.colorVideoGreyTinyBitLighter))
            }
        }

        findViewById<AppCompatTextView>(ViewIds.playlistFilterAll)?.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                // For example, tapping Audio sets the index to 1; the refresh then highlights
                // Audio, clears All and Video, and stores 1 under "dfacsi1".
                downloadFilterAllCreatedSharedIndex = 0
                refreshFilterViews()
            }
        })

        findViewById<AppCompatTextView>(ViewIds.playlistFilterAudio)?.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                downloadFilterAllCreatedSharedIndex = 1
                refreshFilterViews()
            }
        })

        findViewById<AppCompatTextView>(ViewIds.playlistFilterVideo)?.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                downloadFilterAllCreatedSharedIndex = 2
                refreshFilterViews()
            }
        })

        findViewById<ImageButton>(ViewIds.playlistsOrderByAsc)?.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                // Each tap flips the direction, swaps the sort icon and saves the new value.
                downloadFilterNameDateAsc = !downloadFilterNameDateAsc
                refreshFilterViews()
            }
        })

        findViewById<AppCompatTextView>(ViewIds.playlistFilterName)?.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                downloadFilterNameDateIndex = 0
                refreshFilterViews()
            }
        })

        findViewById<AppCompatTextView>(ViewIds.playlistFilterDate)?.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                downloadFilterNameDateIndex = 1
                refreshFilterViews()
            }
        })
    }

}
