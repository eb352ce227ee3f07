package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.expansionpanel.ExpansionLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.radio.stations.StationListAdapter
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.radio.stations.SwipeDeleteListener
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageEntityModel
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageViewModel
import `in`.beltenex.muetubepre.database.radio.location.RadioLocationEntityModel
import `in`.beltenex.muetubepre.database.radio.location.RadioLocationViewModel
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.database.radio.stations.RadioStationEntityViewModel
import `in`.beltenex.muetubepre.database.radio.tags.RadioTagEntityModel
import `in`.beltenex.muetubepre.database.radio.tags.RadioTagViewModel
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.normalize
import `in`.beltenex.muetubepre.views.dialogs.radiotags.RadioTagCategory
import `in`.beltenex.muetubepre.views.dialogs.radiotags.SelectRadioTagAdapter
import `in`.beltenex.muetubepre.views.popupDialogs.addRadioStation.AddRadioStationDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The stations page of the radio tab: the stations fetched from the radio directory (with its
 * lists of tags, countries/states and languages) and those added by hand, as stored, filtered by
 * All or Favourites ("rasg42"), the search field and languages, locations and tags; tapping a row
 * plays the station, the shuffle button plays a random one of the filtered stations, a right swipe
 * deletes one.
 */
class StationsViewFragment : Fragment(), SwipeDeleteListener {

    /**
     * These four view models and the adapter are set in onViewCreated, and every use checks for
     * null before then.
     */
    private var viewModel: RadioStationEntityViewModel? = null
    private var tagViewModel: RadioTagViewModel? = null
    private var locationViewModel: RadioLocationViewModel? = null
    private var languageViewModel: RadioLanguageViewModel? = null
    private var adapter: StationListAdapter? = null
    private var searchTerm = ""
    /**
     * Held so that each filter change cancels the previous collection before starting a new one.
     */
    private var listJob: Job? = null
    /**
     * Starts false and turns true at the first page of data collected. isListLoaded reads it.
     */
    private val listLoaded by lazy(FalseBooleanInitializer)

    var allStations: Boolean by AllFavouritesFilterObserver(true, Prefs.getBoolean(App.AppContext, "rasg42", true), this)
    /**
     * For this and the next two filters, null means no filter. chooseFilter stores null rather
     * than an empty list when nothing is chosen.
     */
    var languages: List<String>? by LanguagesFilterObserver(null, null, this)
    var locations: List<String>? by LocationsFilterObserver(null, null, this)
    var tags: List<String>? by TagsFilterObserver(null, null, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stations_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the models outlive a destroyed view and are reused when the
        // view is created again.
        viewModel = ViewModelProvider(this).get(RadioStationEntityViewModel::class.java)
        tagViewModel = ViewModelProvider(this).get(RadioTagViewModel::class.java)
        locationViewModel = ViewModelProvider(this).get(RadioLocationViewModel::class.java)
        languageViewModel = ViewModelProvider(this).get(RadioLanguageViewModel::class.java)
        adapter = StationListAdapter(App.isDarkMode())
        view.findViewById<RecyclerView>(ViewIds.stationsRecyclerView)?.also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
            // The swipe callback gets this fragment as its SwipeDeleteListener, so swipes end in
            // onItemDeleted. adapter was set just above, so the !! cannot fail here.
            ItemTouchHelper(StationListAdapter.SwipeToDeleteCallback(adapter!!, this)).attachToRecyclerView(it)
        }
        view.findViewById<EditText>(ViewIds.search)?.doAfterTextChanged {
            // A null Editable becomes an empty term, and every edit reloads the list.
            searchTerm = it?.toString()?.trim().orEmpty()
            onPlaylistsFilterChanged()
        }
        view.findViewById<View>(ViewIds.addStation)?.setOnClickListener {
            AddRadioStationDialog().show(childFragmentManager, "addStation")
        }
        view.findViewById<ExpansionLayout>(R.id.stationsFilterExpansionLayout)?.also {
            // "sflsu3" defaults to true, so the filter panel starts expanded on first run.
            if (Prefs.getBoolean(App.AppContext, "sflsu3", true)) it.expand(false) else it.collapse(false)
            it.addListener(ExpansionStateListener)
        }
        view.findViewById<View>(ViewIds.stationFilterAll)?.setOnClickListener { allStations = true }
        view.findViewById<View>(ViewIds.stationFilterFavourites)?.setOnClickListener { allStations = false }
        view.findViewById<View>(ViewIds.stationFilterLanguages)?.setOnClickListener {
            chooseFilter(RadioTagCategory.LANGUAGE, R.string.languages, languages) { languages = it }
        }
        view.findViewById<View>(ViewIds.stationFilterLocations)?.setOnClickListener {
            chooseFilter(RadioTagCategory.LOCATION, R.string.locations, locations) { locations = it }
        }
        view.findViewById<View>(ViewIds.stationFilterTags)?.setOnClickListener {
            chooseFilter(RadioTagCategory.TAG, R.string.tags, tags) { tags = it }
        }
        view.findViewById<View>(ViewIds.shuffleStationsFAB)?.setOnClickListener { playRandomStation() }
        // restyles the labels from the saved state and loads the list
        allStations = allStations
        // Runs in the fragment's lifecycleScope, not the view's, so fetching carries on after the
        // view is destroyed, until the fragment itself is.
        fetchFromDirectory()
    }

    /**
     * Fetches the directory's tags, countries, states and languages (what the filter dialogs offer)
     * and the stations of the chosen filter values, or, with none chosen, of every country it lists,
     * and stores them.
     */
    private fun fetchFromDirectory() {
        // Runs on IO because the fetches and keepLocalState block.
        lifecycleScope.launch(Dispatchers.IO) {
            // The four lists are fetched one after another. A list whose answer fails to parse is
            // stored as empty.
            val tagNames = RadioDirectory.names(fetchTagListJson(RadioDirectory.listAddress("tags")), TagListTypeToken1())
            val countries = RadioDirectory.names(FetchRadioCountriesJson(RadioDirectory.listAddress("countries")), TagListTypeToken2())
            val states = RadioDirectory.names(FetchRadioStatesJson(RadioDirectory.listAddress("states")), TagListTypeToken3())
            val languageNames = RadioDirectory.names(FetchRadioLanguagesJson(RadioDirectory.listAddress("languages")), TagListTypeToken4())
            tagViewModel?.saveTag(tags = tagNames.map { RadioTagEntityModel(it, normalize(it)) })
            // Countries and states are stored together as locations. That is why fetchStations
            // asks for a location value both as a country and as a state.
            locationViewModel?.upsert(list = (countries + states).map { RadioLocationEntityModel(it, normalize(it)) })
            languageViewModel?.upsert(list = languageNames.map { RadioLanguageEntityModel(it, normalize(it)) })
            // For example, tags [rock] and languages [german] give two fetches, one per chosen
            // value.
            val chosen = tags.orEmpty().map { RadioTagCategory.TAG to it } +
                    locations.orEmpty().map { RadioTagCategory.LOCATION to it } +
                    languages.orEmpty().map { RadioTagCategory.LANGUAGE to it }
            // With nothing chosen, every listed country is fetched. For 200 countries that means
            // 400 requests in sequence, a country one and a state one for each.
            chosen.ifEmpty { countries.map { RadioTagCategory.LOCATION to it } }
                .forEach { (category, value) -> fetchStations(category, value) }
        }
    }

    /** Fetches and stores the directory's stations of one tag, location (country or state) or language. */
    private fun fetchStations(category: RadioTagCategory, value: String) {
        val stations = when (category) {
            RadioTagCategory.TAG -> RadioDirectory.stations(fetchTagJson(RadioDirectory.stationsAddress("tag", value)), RadioStationListTokenD())
            RadioTagCategory.LANGUAGE -> RadioDirectory.stations(fetchLanguageJson(RadioDirectory.stationsAddress("language", value)), RadioStationListTokenC())
            // The country and state results are concatenated and then stored together.
            RadioTagCategory.LOCATION ->
                RadioDirectory.stations(fetchCountryJson(RadioDirectory.stationsAddress("country", value)), RadioStationListTokenA()) +
                        RadioDirectory.stations(fetchStateJson(RadioDirectory.stationsAddress("state", value)), RadioStationListTokenB())
        }
        // Local fields are copied over first, so storing the full rows keeps favourites,
        // last-played dates and station pages.
        viewModel?.saveStation(stations = RadioDirectory.keepLocalState(stations))
    }

    /** A right swipe: the station is deleted (the list follows the table). */
    override fun onItemDeleted(station: StationEntity) {
        // The row is not removed from the adapter here. The paging flow emits the new list after
        // the delete.
        viewModel?.deleteStation(station)
    }

    /** Reloads the list for the current filters. */
    fun onPlaylistsFilterChanged() {
        val vm = viewModel ?: return
        // viewLifecycleOwner throws when there is no view, so a filter change arriving then is
        // ignored.
        if (view == null) return
        listJob?.cancel()
        // Tied to the view's lifecycle, so collection stops when the view is destroyed.
        listJob = viewLifecycleOwner.lifecycleScope.launch {
            vm.getSearchPagingData(allStations, searchTerm, tagModels(), locationModels(), languageModels())
                .collectLatest {
                    // Set on every emission, and only the first one changes it.
                    listLoaded.value = true
                    adapter?.submitData(it)
                }
        }
    }

    fun isListLoaded() = listLoaded.value

    // the queries match the chosen names against the stations' serialized_ columns
    private fun tagModels() = tags.orEmpty().map { RadioTagEntityModel(it, normalize(it), true) }
    private fun locationModels() = locations.orEmpty().map { RadioLocationEntityModel(it, normalize(it), true) }
    private fun languageModels() = languages.orEmpty().map { RadioLanguageEntityModel(it, normalize(it), true) }

    private fun playRandomStation() {
        val vm = viewModel ?: return
        // A null result plays nothing.
        lifecycleScope.launch {
            val station = vm.getSingleRandomFromSearch(null, allStations, searchTerm, tagModels(), locationModels(), languageModels())
            if (station != null) App.mainActivity?.playRadioStation(station, false)
        }
    }

    /**
     * The directory's values of one filter (the stored tags, locations or languages) as a choice
     * list; the chosen ones become the filter (none chosen clears it) and their stations are
     * fetched; a row's refresh fetches that value's stations again.
     */
    private fun chooseFilter(category: RadioTagCategory, title: Int, current: List<String>?, set: (List<String>?) -> Unit) {
        // The dialog edits a copy, so Cancel leaves the current filter unchanged.
        val chosen = current.orEmpty().toMutableSet()
        // The first lambda toggles a value in the copy. The second fetches one value's stations
        // again without changing the filter.
        val choices = SelectRadioTagAdapter({ name, selected -> if (selected) chosen.add(name) else chosen.remove(name) }) { model, _ ->
            val name = (model as? RadioTagEntityModel)?.name ?: (model as? RadioLocationEntityModel)?.name ?: (model as RadioLanguageEntityModel).name
            lifecycleScope.launch(Dispatchers.IO) { fetchStations(category, name) }
        }
        val values: LiveData<out List<Any>> = when (category) {
            // The !! holds because this runs only from click listeners set after the view models
            // are assigned in onViewCreated.
            RadioTagCategory.TAG -> tagViewModel!!.searchTags("")
            RadioTagCategory.LOCATION -> locationViewModel!!.searchLocations("")
            RadioTagCategory.LANGUAGE -> languageViewModel!!.searchLanguages("")
        }
        // Selection marks are recomputed from chosen on every emission, so ticks survive updates
        // of the list.
        val shown = Observer<List<Any>> { list ->
            list.forEach {
                when (it) {
                    is RadioTagEntityModel -> it.isSelected = it.name in chosen
                    is RadioLocationEntityModel -> it.isSelected = it.name in chosen
                    is RadioLanguageEntityModel -> it.isSelected = it.name in chosen
                }
            }
            choices.submitList(list)
        }
        @Suppress("UNCHECKED_CAST")
        (values as LiveData<List<Any>>).observeForever(shown)
        val list = RecyclerView(requireContext()).apply {
            id = ViewIds.tagsRecyclerView
            layoutManager = LinearLayoutManager(context)
            adapter = choices
        }
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setView(list)
            .setPositiveButton(R.string.okay) { _, _ ->
                set(chosen.sorted().ifEmpty { null })
                // Fetches only the values chosen at OK, in sorted order, on IO. When nothing is
                // chosen, the filter clears and nothing is fetched.
                lifecycleScope.launch(Dispatchers.IO) { chosen.forEach { fetchStations(category, it) } }
            }
            .setNegativeButton(R.string.cancel, null)
            .setOnDismissListener { values.removeObserver(shown) }
            .show()
    }
}
