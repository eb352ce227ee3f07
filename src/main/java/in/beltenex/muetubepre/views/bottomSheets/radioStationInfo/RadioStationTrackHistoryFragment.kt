/*
 * Shows one day's tracks. A web view fetches the list, and a RecyclerView shows the results.
 * loadTrackHistory resets the page, starts the web view load with a callback, shows the spinner
 * and records the URL. The callback then either hides the web view and spinner box and shows the
 * tracks, or, on an empty result, only hides the spinner. Every view lookup is null-safe, so a
 * call made before the view exists only changes currentUrl and the list.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.models.RadioTrackListItem
import `in`.beltenex.muetubepre.views.webViews.RadioStationTrackListWebView

class RadioStationTrackHistoryFragment : Fragment() {
    /**
     * Created with the fragment, so it outlives the view that setupTrackList attaches it to.
     */
    private val adapter = RadioTrackHistoryAdapter()
    val trackAdapter: RadioTrackHistoryAdapter
        get() = adapter
    /**
     * The last URL asked for, even if the view did not exist yet. It is cleared by
     * resetTrackHistory.
     */
    var currentUrl: String? = null
        private set

    /**
     * Stays null until the view is created.
     */
    private var onTracksLoaded: ((List<RadioTrackListItem>) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_radio_station_info_track_history_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTrackList()
    }

    private fun setupTrackList() {
        view?.findViewById<RecyclerView>(ViewIds.queueList)?.adapter = adapter

        onTracksLoaded = { tracks ->
            if(tracks.isEmpty()) {
                setLoadingHidden()
                currentUrl
            }
            else {
                view?.findViewById<RadioStationTrackListWebView>(
                    ViewIds.radioStationTrackHistoryWebView
                )?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(
                    ViewIds.radioStationTrackHistoryProgressBarSpinnerBox
                )?.visibility = View.GONE
                // Submitting a copy keeps later changes to the caller's list out of the adapter.
                adapter.submitList(tracks.toList())
            }
        }
    }

    /**
     * Returns the page to its loading state: a blank, visible web view, the small spinner hidden,
     * the spinner box shown and an empty list.
     */
    fun resetTrackHistory() {
        currentUrl = null

        view?.findViewById<RadioStationTrackListWebView>(
            ViewIds.radioStationTrackHistoryWebView
        )?.apply {
            loadBlank()

            visibility = View.VISIBLE
        }

        setLoadingHidden(true)

        view?.findViewById<ConstraintLayout>(
            ViewIds.radioStationTrackHistoryProgressBarSpinnerBox
        )?.visibility = View.VISIBLE

        adapter.submitList(emptyList<RadioTrackListItem>().toList())
    }

    /**
     * Called with no argument, it hides the spinner.
     */
    fun setLoadingHidden(hidden: Boolean = true) {
        view?.findViewById<ProgressBar>(
            ViewIds.addToPlaylistLoadingProgressBarSpinner
        )?.apply {
            visibility = if(hidden) View.GONE else View.VISIBLE
        }
    }

    fun loadTrackHistory(urlToLoad: String) {
        // A page that already has tracks keeps them until resetTrackHistory empties it.
        if(adapter.itemCount == 0) {
            // The reset runs first because it clears currentUrl and hides the spinner. Both are
            // set again below.
            resetTrackHistory()
            view?.findViewById<RadioStationTrackListWebView>(
                ViewIds.radioStationTrackHistoryWebView
            )?.loadTrackList(
                urlToLoad,
                onTracksLoaded
            )

            setLoadingHidden(hidden = false)
            currentUrl = urlToLoad
        }
    }
}
