package `in`.beltenex.muetubepre.views.bottomSheets.equalizer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.equalizer.SessionEqualizer
import `in`.beltenex.muetubepre.database.equalizer.EqualizerPreset
import `in`.beltenex.muetubepre.database.equalizer.EqualizerRepository
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.bottomSheets.BottomSheetShowListener
import `in`.beltenex.muetubepre.views.bottomSheets.SheetActionCallback
import `in`.beltenex.muetubepre.views.dialogs.equalizer.EqualizerNameDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The equalizer sheet: the switch turns the equalizer on and off, the spinner lists the presets
 * (choosing one applies its five bands), moving a band makes the levels the "Custom" preset's,
 * and the save button names them as a new preset through EqualizerNameDialog.
 */
class EqualizerBottomSheet : BottomSheetDialogFragment(), SheetActionCallback {

    private val disposables = CompositeDisposable()
    private val repository = EqualizerRepository()
    private var presets: List<EqualizerPreset> = emptyList()
    private val bandBars = ArrayList<SeekBar>()
    private var spinner: Spinner? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set before the dialog first shows, so the listener also runs on that first show.
        dialog?.setOnShowListener(BottomSheetShowListener)
        return inflater.inflate(R.layout.bottom_sheet_equalizer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwitchMaterial>(ViewIds.switchEqualizer).run {
            isChecked = SessionEqualizer.isOn()
            setOnCheckedChangeListener { _, on -> SessionEqualizer.setOn(on) }
        }
        val bands = view.findViewById<LinearLayout>(ViewIds.equalizerBands)
        // Five bars, one per band; applying a preset and saving Custom both index bands 0..4.
        repeat(5) {
            val bar = SeekBar(view.context)
            // Bars run from 0 to 2×LEVEL_RANGE, and a level is progress minus LEVEL_RANGE, so the
            // middle is 0. At a LEVEL_RANGE of 10, progress 13 is level +3.
            bar.max = 2 * SessionEqualizer.LEVEL_RANGE
            bar.setOnSeekBarChangeListener(bandListener)
            bands.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            bandBars.add(bar)
        }
        spinner = view.findViewById<Spinner>(ViewIds.spinnerEqualizer).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, item: View?, position: Int, id: Long) {
                    // Selections made in code also land here, so restoring the stored preset
                    // applies its levels again.
                    presets.getOrNull(position)?.let { choosePreset(it) }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        view.findViewById<Button>(ViewIds.equalizerSaveButton).setOnClickListener {
            EqualizerNameDialog(this).show(childFragmentManager, "EqualizerNameDialog")
        }
        // Each emission rebuilds the adapter and reselects the stored preset; errors are ignored.
        repository.getAllPresetsFlowable()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ showPresets(it) }, { })?.let { disposables.add(it) }
    }

    private fun showPresets(list: List<EqualizerPreset>) {
        presets = list
        // A new adapter resets the selection, so onSheetAction restores it right after.
        spinner?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, list.map { it.title })
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        onSheetAction()
    }

    /** Selects the chosen preset (pref "eqpics3", the one the name dialog has just saved too). */
    override fun onSheetAction() {
        // Matched by title. With no match, the spinner stays where the new adapter put it.
        val index = presets.indexOfFirst { it.title == Prefs.getString(App.AppContext, "eqpics3", "") }
        if (index >= 0) spinner?.setSelection(index)
    }

    /** The preset's bands show on the bars and play. */
    private fun choosePreset(preset: EqualizerPreset) {
        // Stored first, so after the next list emission onSheetAction selects this preset.
        Prefs.put(App.AppContext, "eqpics3", preset.title)
        val levels = SessionEqualizer.bandsOf(preset)
        // Progress set in code arrives with fromUser false, so bandListener neither applies the
        // levels a second time nor saves them.
        bandBars.forEachIndexed { band, bar -> bar.progress = levels[band] + SessionEqualizer.LEVEL_RANGE }
        SessionEqualizer.setLevels(levels)
    }

    private fun barLevels() = IntArray(bandBars.size) { bandBars[it].progress - SessionEqualizer.LEVEL_RANGE }

    /** A band moved by hand plays at once; let go, the levels are stored as the "Custom" preset, now the chosen one. */
    private val bandListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only moves made by hand apply; the bars set in choosePreset are skipped.
            if (fromUser) SessionEqualizer.setLevels(barLevels())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Nothing is saved unless a preset is titled as the Custom string in the current
            // language.
            val custom = presets.firstOrNull { it.title == App.AppContext.getString(R.string.genre_custom) } ?: return
            val levels = barLevels()
            custom.band1 = levels[0]
            custom.band2 = levels[1]
            custom.band3 = levels[2]
            custom.band4 = levels[3]
            custom.band5 = levels[4]
            Prefs.put(App.AppContext, "eqpics3", custom.title)
            // Saved on release only, not on every move.
            repository.replacePresets(custom)
        }
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the sheet can build its view again and add new
        // subscriptions.
        disposables.clear()
        super.onDestroyView()
    }
}
