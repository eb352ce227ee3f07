/*
 * Builds the top panel of the radio player: a looping carousel of selected stations, a paged list
 * of all stations, and a blurred background for the current station. onActivityCreated wires both
 * RecyclerViews and starts three main-thread coroutines that collect flows from
 * RadioStationEntityViewModel. Each job is cancelled before it is replaced and again in onDestroy.
 * The first entry of the full station list is treated as the current station and handed to
 * BlurBackgroundRunnable. Carousel taps go to StationClickListener.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.draggableViews.fragment.carousel.CarouselAdapter
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.radio.stations.StationListAdapter
import `in`.beltenex.muetubepre.database.radio.stations.RadioStationEntityViewModel
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RadioPlayerTopFragment : Fragment(){

    /**
     * Paged adapter for the full station list; null until onActivityCreated creates it.
     */
    private var stationsAdapter: StationListAdapter? = null

    fun getStationsAdapter(): StationListAdapter? {
        return stationsAdapter
    }

    /**
     * Holds the carousel's CarouselAdapter, not a StationListAdapter, and is null until
     * onActivityCreated.
     */
    private var stationListAdapter: CarouselAdapter? = null
    fun getStationListAdapter(): CarouselAdapter? {
        return stationListAdapter
    }


    /**
     * A null or empty list hides the carousel. The adapter gets a fresh mutable copy, so it never
     * shares the list the flow emitted.
     */
    fun updateStationList(list:List<StationEntity>?){
        view?.findViewById<RecyclerView>(ViewIds.recyclerCool)?.apply {
            visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        stationListAdapter?.submitList(list?.toMutableList())
    }

    /**
     * Kept so that a repeated onActivityCreated cancels the old collectors instead of stacking
     * them.
     */
    private var stationsJob: Job? = null
    private var currentStationJob: Job? = null
    private var listJob: Job? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val itemClickListener = StationClickListener()

        val radius = resources.getDimension(R.dimen.list_radius).toInt()
        val peek = resources.getDimension(R.dimen.list_peek).toInt()
        val layoutManager = MyTurnLayoutManager(context, Gravity.END, 0, radius, peek, true)
        stationListAdapter = CarouselAdapter(itemClickListener)
        val recyclerView = view?.findViewById<RecyclerView>(ViewIds.recyclerCool)
        // Keeps the carousel looping by jumping back when either end is reached
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                try {
                    super.onScrolled(recyclerView, dx, dy)
                    val firstPosition: Int = layoutManager.findFirstVisibleItemPosition()
                    // Position 1 is the loop's home. With 5 stations, a first position of 6 or 11
                    // gives a remainder of 1 and snaps back to 1.
                    if (firstPosition != 1) {
                        if (firstPosition % stationListAdapter!!.currentList.size == 1) {
                            layoutManager.scrollToPosition(1)
                        }
                    }
                    val lastPosition: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // Reaching item 0 jumps to position size, e.g. 5 for 5 stations, so scrolling
                    // backward continues from the far end.
                    if (lastPosition == 0) {
                        layoutManager.scrollToPositionWithOffset(stationListAdapter!!.currentList.size, 0)
                    }
                } catch (ignored: ArithmeticException) {
                    // empty list: modulo by zero
                }
            }
        })
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = stationListAdapter

        listJob?.cancel()
        // collectLatest drops the update for an older list when a newer one arrives.
        listJob = CoroutineScope(Dispatchers.Main).launch {
            viewModel.getSelectedStations()?.collectLatest {list ->
                updateStationList(list)
            }
        }

        currentStationJob?.cancel()
        currentStationJob = CoroutineScope(Dispatchers.Main).launch {
            viewModel.getAllStations()?.collectLatest {list ->
                list?.firstOrNull()?.also{
                    showCurrentStation(it)
                }
            }
        }

        stationsAdapter = StationListAdapter(true)

        val recyclerView2 = view?.findViewById<RecyclerView>(ViewIds.stationsRecyclerView)
        recyclerView2?.adapter = stationsAdapter

        stationsJob?.cancel()
        stationsJob = CoroutineScope(Dispatchers.Main).launch {
            // Each PagingData emission replaces the adapter's data.
            viewModel.getAllStationsPaged()?.collectLatest {
                stationsAdapter?.submitData(it)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_top_radio_player, container, false)
    }

    /**
     * Collectors stop only here, not in onDestroyView, so they can outlive the view; the view?.
     * lookups in updateStationList and the blur callback then find nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        stationsJob?.cancel()
        currentStationJob?.cancel()
        listJob?.cancel()
    }

    /**
     * Scoped to this fragment and first created when the coroutines above access it.
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(RadioStationEntityViewModel::class.java)
    }

    fun showCurrentStation(station: StationEntity?) {
        if (station == null) return
        // Does nothing when the fragment has no activity.
        activity?.runOnUiThread(BlurBackgroundRunnable(station, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
