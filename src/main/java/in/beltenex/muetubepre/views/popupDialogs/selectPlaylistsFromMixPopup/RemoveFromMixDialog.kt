/*
 * Shows a dialog that lists playlists as checkable rows, so the user can pick some and delete them
 * through PlaylistVideoViewModel. onCreateView builds one SelectPlaylistView per playlist and
 * hands each the onChecked callback. That callback recomputes the shared list of selected ids and
 * updates the confirm button and the select-all label. Both the select-all and confirm buttons
 * read that list, so it is only as current as the last onChecked run. Window gravity and size use
 * the dialog made in onCreateDialog.
 */
package `in`.beltenex.muetubepre.views.popupDialogs.selectPlaylistsFromMixPopup

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.DialogTitle
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistSelectableObject
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoViewModel

@SuppressLint("RestrictedApi")
class RemoveFromMixDialog(val listOfPlaylists: ArrayList<PlaylistSelectableObject>) : DialogFragment() {
    /**
     * The fragment manager makes a shown dialog again through this when its activity is recreated.
     * The playlists are not kept, so that copy closes at once.
     */
    constructor() : this(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    lateinit var titleView: DialogTitle
    lateinit var animationNo: Button
    lateinit var animationNext: Button
    lateinit var selectAll: Button
    lateinit var selectPlaylistCheckGroup: LinearLayout
    /**
     * Created on first access, which is the confirm click, and scoped to this fragment through
     * ViewModelProvider(this).
     */
    val viewModel: PlaylistVideoViewModel by lazy { ViewModelProvider(this).get(PlaylistVideoViewModel::class.java) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back closes through dismiss instead of the default cancel.
        return object: Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    fun applyDialogGravity() {
        dialog!!.window!!.attributes.gravity = Gravity.FILL_HORIZONTAL
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.select_playlists_to_remove_from_mix_dialog, container, false)
        dialog?.setCanceledOnTouchOutside(false)
        titleView = view.findViewById(R.id.alertTitle)
        selectPlaylistCheckGroup = view.findViewById(R.id.selectPlaylistCheckGroup)
        animationNo = view.findViewById(R.id.animationNo)
        animationNext = view.findViewById(R.id.animationNext)
        selectAll = view.findViewById(R.id.selectAll)
        // Shared by onChecked, the select-all button and the confirm button. It holds playlist
        // ids, not row positions.
        val selectedIds = ArrayList<String>()
        // Rebuilds the selected ids from the checked rows and refreshes the buttons
        val onChecked: (Boolean)->Unit = { _ ->
            selectedIds.clear()
            selectedIds.addAll(selectPlaylistCheckGroup.children.filterIsInstance<SelectPlaylistView>().filter{ it.isChecked() }.filter {
                // The Boolean passed in is unused. Checked rows without a playlistObject are left
                // out of the ids.
                it.playlistObject != null
            }.map { it.playlistObject!!.playlistId })
            animationNext.isEnabled = selectedIds.isNotEmpty()
            if (selectedIds.size == listOfPlaylists.size) {
                // The label flips once the count matches the list size. For example, 4 of 4
                // checked shows the unselect text, while 3 of 4 shows the select text.
                selectAll.text = App.getLanguageContext().getString(R.string.unselect_all_button)
            } else {
                selectAll.text = App.getLanguageContext().getString(R.string.select_all_button)
            }
        }

        // Drops any child views the layout file placed in the group, leaving only the rows added
        // below.
        selectPlaylistCheckGroup.removeAllViews()
        // No rows are added while the fragment has no context.
        context?.also { context ->
            listOfPlaylists.forEach { playlist ->
                val selectView = SelectPlaylistView(context)
                selectView.layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                selectView.setupView(playlist, onChecked)
                selectPlaylistCheckGroup.addView(selectView)
            }
        }

        selectAll.setOnClickListener {
            // If every playlist is selected this unchecks all rows, otherwise it checks all of
            // them. With 2 of 3 selected, all three become checked.
            val allVisible = selectedIds.size == listOfPlaylists.size
            selectPlaylistCheckGroup.children.forEach {
                if (it is SelectPlaylistView) {
                    it.setChecked(!allVisible)
                }
            }
        }

        animationNo.setOnClickListener {
            dismiss()
        }

        animationNext.setOnClickListener {
            // The ids are copied into a new array at call time, so later changes to selectedIds do
            // not reach the delete.
            dismiss()
            viewModel.deletePlaylists(selectedIds.toTypedArray())
        }

        applyDialogGravity()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Sized in onResume so the shown window spans the screen width and wraps its content
        // height.
        dialog!!.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
    }
}
