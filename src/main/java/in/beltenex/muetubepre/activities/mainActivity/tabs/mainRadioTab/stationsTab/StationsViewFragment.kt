package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.expansionpanel.ExpansionLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.radio.stations.StationListAdapter
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageEntityModel
import `in`.beltenex.muetubepre.database.radio.location.RadioLocationEntityModel
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.database.radio.stations.RadioStationEntityViewModel
import `in`.beltenex.muetubepre.database.radio.tags.RadioTagEntityModel
import `in`.beltenex.muetubepre.utils.Prefs
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The stations page of the radio tab: the saved stations, filtered by All or Favourites
 * ("rasg42") and by languages, locations and tags; tapping a row plays the station, the shuffle
 * button plays a random one of the filtered stations.
 */
class StationsViewFragment : Fragment() {

    private var viewModel: RadioStationEntityViewModel? = null
    private var adapter: StationListAdapter? = null
    private var listJob: Job? = null
    private val listLoaded by lazy(FalseBooleanInitializer)

    var allStations: Boolean by AllFavouritesFilterObserver(true, Prefs.getBoolean(App.AppContext, "rasg42", true), this)
    var languages: List<String>? by LanguagesFilterObserver(null, null, this)
    var locations: List<String>? by LocationsFilterObserver(null, null, this)
    var tags: List<String>? by TagsFilterObserver(null, null, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stations_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(RadioStationEntityViewModel::class.java)
        adapter = StationListAdapter(App.isDarkMode())
        view.findViewById<RecyclerView>(ViewIds.stationsRecyclerView)?.also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        view.findViewById<ExpansionLayout>(R.id.stationsFilterExpansionLayout)?.also {
            if (Prefs.getBoolean(App.AppContext, "sflsu3", true)) it.expand(false) else it.collapse(false)
            it.addListener(ExpansionStateListener)
        }
        view.findViewById<View>(ViewIds.stationFilterAll)?.setOnClickListener { allStations = true }
        view.findViewById<View>(ViewIds.stationFilterFavourites)?.setOnClickListener { allStations = false }
        view.findViewById<View>(ViewIds.stationFilterLanguages)?.setOnClickListener {
            chooseFilter(R.string.languages, languages, { it.serializedLanguage }) { languages = it }
        }
        view.findViewById<View>(ViewIds.stationFilterLocations)?.setOnClickListener {
            chooseFilter(R.string.locations, locations, { it.serializedCountry + "," + it.serializedState }) { locations = it }
        }
        view.findViewById<View>(ViewIds.stationFilterTags)?.setOnClickListener {
            chooseFilter(R.string.tags, tags, { it.serializedTags }) { tags = it }
        }
        view.findViewById<View>(ViewIds.shuffleStationsFAB)?.setOnClickListener { playRandomStation() }
        // restyles the labels from the saved state and loads the list
        allStations = allStations
    }

    /** Reloads the list for the current filters. */
    fun onPlaylistsFilterChanged() {
        val vm = viewModel ?: return
        if (view == null) return
        listJob?.cancel()
        listJob = viewLifecycleOwner.lifecycleScope.launch {
            vm.getSearchPagingData(allStations, "", tagModels(), locationModels(), languageModels())
                .collectLatest {
                    listLoaded.value = true
                    adapter?.submitData(it)
                }
        }
    }

    fun isListLoaded() = listLoaded.value

    private fun tagModels() = tags.orEmpty().map { RadioTagEntityModel(it, it, true) }
    private fun locationModels() = locations.orEmpty().map { RadioLocationEntityModel(it, it, true) }
    private fun languageModels() = languages.orEmpty().map { RadioLanguageEntityModel(it, it, true) }

    private fun playRandomStation() {
        val vm = viewModel ?: return
        lifecycleScope.launch {
            val station = vm.getSingleRandomFromSearch(null, allStations, "", tagModels(), locationModels(), languageModels())
            if (station != null) App.mainActivity?.playRadioStation(station, false)
        }
    }

    /**
     * A multiple-choice list of the values the saved stations have in one field (comma-separated
     * values split); the chosen values become the filter, none chosen clears it.
     */
    private fun chooseFilter(title: Int, current: List<String>?, field: (StationEntity) -> String, set: (List<String>?) -> Unit) {
        val vm = viewModel ?: return
        lifecycleScope.launch {
            val stations = vm.getAllStations()?.first().orEmpty()
            val values = stations.flatMap { field(it).split(",") }.map { it.trim() }.filter { it.isNotEmpty() }.distinct().sorted()
            val checked = BooleanArray(values.size) { current?.contains(values[it]) == true }
            AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMultiChoiceItems(values.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(R.string.okay) { _, _ -> set(values.filterIndexed { i, _ -> checked[i] }.ifEmpty { null }) }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }
}
