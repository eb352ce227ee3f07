/*
 * Asks the user to name a new equalizer preset and to pick an icon from a horizontal, snapping
 * picker. When the view is built, it loads the preset stored under the localized custom title as
 * the base entity. Pressing Next looks up the typed, trimmed name. Only when no preset has that
 * name, or the lookup fails, does it copy the name and the icon's entry name onto that entity,
 * store the name in Prefs, notify the bottom sheet and insert the preset. Rx subscriptions go into
 * one CompositeDisposable, which is cleared and disposed on dismiss.
 */
package `in`.beltenex.muetubepre.views.dialogs.equalizer

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.equalizer.EqualizerPreset
import `in`.beltenex.muetubepre.database.equalizer.EqualizerRepository
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.bottomSheets.SheetActionCallback
import travel.ithaka.android.horizontalpickerlib.PickerLayoutManager

class EqualizerNameDialog(iEqualizerBottomSheet: SheetActionCallback) : DialogFragment() {
    /**
     * The fragment manager makes a shown dialog again through this when its activity is recreated.
     * The sheet's callback is not kept, so that copy closes at once.
     */
    constructor() : this(object : SheetActionCallback { override fun onSheetAction() {} })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * Only the constructor sets it. Its onSheetAction runs just before insertPresets is called on
     * save.
     */
    var bottomSheet: SheetActionCallback = iEqualizerBottomSheet
        private set

    lateinit var titleView: DialogTitle
    lateinit var animationNo: Button
    lateinit var animationNext: Button
    lateinit var equalizerNameEditText: EditText
    lateinit var recyclerViewSide: RecyclerView

    val repository = EqualizerRepository()

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    private val iconAdapter = EqualizerIconAdapter()

    /**
     * Starts as a blank EqualizerPreset and is replaced by the first custom preset if the lookup
     * finds one. On save only its title and icon are overwritten, so its other fields are carried
     * into the inserted preset.
     */
    var selectedEntity = EqualizerPreset()
    /**
     * Stays ic_custom_1 until the picker reports a stop. Next turns it into a resource entry name.
     */
    var selectedIconRes = R.drawable.ic_custom_1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press dismisses the fragment directly instead of only cancelling the dialog.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    fun applyCenterGravity() {
        // Relies on the dialog and window already existing, which holds once onCreateDialog has
        // run, before onCreateView. The gravity is written into the window's attributes object.
        val window = dialog!!.window
        val params = window!!.attributes
        params.gravity = Gravity.FILL_HORIZONTAL
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.choose_name_for_equalizer_dialog, container, false)

        dialog?.setCanceledOnTouchOutside(false)
        titleView = view.findViewById(R.id.alertTitle)
        equalizerNameEditText = view.findViewById(R.id.equalizerNameEditText)
        recyclerViewSide = view.findViewById(R.id.recyclerViewSide)
        animationNo = view.findViewById(R.id.animationNo)
        animationNext = view.findViewById(R.id.animationNext)

        val customTitle = App.AppContext.getString(R.string.genre_custom)


        // On error the result is ignored and selectedEntity stays the blank preset.
        repository.getPresetsByTitle(customTitle)!!
                .subscribeWith(object : io.reactivex.observers.DisposableSingleObserver<List<EqualizerPreset>>() {
                    override fun onSuccess(equalizerEntityModels: List<EqualizerPreset>) {
                        if (equalizerEntityModels.isNotEmpty()) {
                            selectedEntity = equalizerEntityModels.first()

                        }
                    }

                    override fun onError(e: Throwable) {

                    }
                }).also {
                    disposables.add(it)
                }

        equalizerNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Next is enabled only for non-blank text, so "  " disables it. Its state before
                // the first edit comes from the layout.
                animationNext.isEnabled = s.toString().trim().isNotEmpty()
            }
        })

        animationNo.setOnClickListener {
            this.dismiss()
        }
        animationNext.setOnClickListener {
            // Read at click time from the current selection. For ic_custom_1 this gives
            // "ic_custom_1", the name stored as the preset's icon.
            val resName = App.AppContext.resources.getResourceEntryName(selectedIconRes)

            disposables.add(
                    repository.getPresetsByTitle(equalizerNameEditText.text.trim().toString())!!
                            .subscribeWith(object : io.reactivex.observers.DisposableSingleObserver<List<EqualizerPreset>>() {
                                override fun onSuccess(equalizerEntityModels: List<EqualizerPreset>) {

                                    // An empty result means the name is free. A match leaves the
                                    // dialog open and shows a toast.
                                    if (equalizerEntityModels.isEmpty()) {

                                        selectedEntity.title = (equalizerNameEditText.text.trim().toString())
                                        selectedEntity.icon = resName

                                        Prefs.put(App.AppContext, "eqpics3", equalizerNameEditText.text.trim().toString())

                                        bottomSheet.onSheetAction()
                                        repository.insertPresets(selectedEntity)

                                        this@EqualizerNameDialog.dismiss()
                                    } else {
                                        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.name_aready_exista))
                                    }
                                }

                                // A failed lookup takes the same save path as an empty result, so
                                // an error never blocks saving.
                                override fun onError(e: Throwable) {
                                    selectedEntity.title = (equalizerNameEditText.text.trim().toString())
                                    selectedEntity.icon = resName

                                    Prefs.put(App.AppContext, "eqpics3", equalizerNameEditText.text.trim().toString())

                                    bottomSheet.onSheetAction()
                                    repository.insertPresets(selectedEntity)

                                    this@EqualizerNameDialog.dismiss()
                                }

                            })

            )
        }


        val context = recyclerViewSide.context

        // Faded alpha and slight scale-down mark off-center items. The LinearSnapHelper below
        // settles the list on one item so the stop listener sees a single view.
        val layoutManager = PickerLayoutManager(context, LinearLayout.HORIZONTAL, false)

        layoutManager.setChangeAlpha(true)
        layoutManager.setScaleDownBy(0.99f)
        layoutManager.setScaleDownDistance(0.8f)

        recyclerViewSide.layoutManager = layoutManager

        val snapHelper = LinearSnapHelper()

        snapHelper.attachToRecyclerView(recyclerViewSide)

        // Remember the icon resource of the item the picker stopped on
        layoutManager.setOnScrollStopListener(object : PickerLayoutManager.onScrollStopListener {
            override fun selectedView(view: View?) {
                // Assumes each item root is a ViewGroup whose first child is the ImageView tagged
                // by EqualizerIconAdapter. Any other item layout throws a ClassCastException here.
                val selectedView = (view as ViewGroup).getChildAt(0)
                val selectedImageIconView = selectedView as ImageView

                selectedIconRes = selectedImageIconView.tag as Int
            }
        })

        recyclerViewSide.adapter = iconAdapter

        applyCenterGravity()

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // clear() disposes the pending lookups, and dispose() makes any later add dispose its
        // subscription at once.
        disposables.clear()
        disposables.dispose()
    }

    override fun onResume() {
        super.onResume()

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. They are reapplied on every
        // resume.
        dialog!!.window!!.setLayout(-1, -2)

    }

}
