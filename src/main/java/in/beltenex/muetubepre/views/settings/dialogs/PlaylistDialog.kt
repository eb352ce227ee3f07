/*
 * Shows a full-width dialog where the user types or picks a playlist title, which is stored in
 * Prefs under the key the host passes in. onCreateView fills the field with the stored value,
 * offers existing playlist titles as suggestions, and wires the two buttons. One button closes
 * without saving; the other saves the text, calls onItemSelected with the key and closes. Every
 * dismissal posts PlaylistDismissRunnable to the main thread 300 ms later.
 */
package `in`.beltenex.muetubepre.views.settings.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment
import io.reactivex.observers.DisposableSingleObserver
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.playlist.PlaylistEntity
import `in`.beltenex.muetubepre.database.playlist.PlaylistRepository
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.utils.Prefs

class PlaylistDialog(val iSettingsFunctions: QueueActions, val subfolderKey: String) : DialogFragment() {
    /**
     * The fragment manager makes a shown dialog again through this when its activity is recreated.
     * The host's callback and key are not kept, so that copy closes at once.
     */
    constructor() : this(QueueActions.NONE, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a copy rebuilt from saved state gets a non-null bundle here; an instance created by
        // the host sees null and stays open.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! requires the fragment to be attached. Back closes the dialog window directly;
        // DialogFragment listens for that dismissal, so onDismiss below still runs.
        val dialog: Dialog = object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
        return dialog
    }

    /**
     * Needs the dialog and its window to exist, so it is called from onCreateView, after
     * onCreateDialog has built them; earlier, the !! checks would throw.
     */
    fun setWindowGravity() {
        val window = dialog
        window!!.window!!.attributes.gravity = Gravity.FILL_HORIZONTAL
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.choose_playlist_dialog, container, false)
        // Taps outside leave the dialog open; the buttons and back close it.
        dialog?.setCanceledOnTouchOutside(false)
        titleView = view.findViewById(R.id.alertTitle)
        playlistEditText = view.findViewById(R.id.playlistEditText)
        animationNo = view.findViewById(R.id.animationNo)
        animationNext = view.findViewById(R.id.animationNext)

        playlistEditText.setText(Prefs.getString(App.activityRef, subfolderKey, ""))

        // offer the titles of existing playlists as completions
        val playlistEntities = PlaylistRepository().getPlaylists(true)
        if (playlistEntities != null) {
            // The returned disposable is not kept. An empty list or a failed lookup leaves the
            // field with no suggestions.
            playlistEntities.subscribeWith(object : DisposableSingleObserver<List<PlaylistEntity>>() {
                override fun onSuccess(playlistEntityModels: List<PlaylistEntity>) {
                    if (!playlistEntityModels.isEmpty()) {
                        val adapter =
                            ArrayAdapter(
                                App.activityRef,
                                R.layout.auto_complete_item,
                                playlistEntityModels.map { it.title })
                        // Suggestions appear after one typed character.
                        playlistEditText.threshold = 1
                        playlistEditText.setAdapter(adapter)
                    }
                }
                override fun onError(e: Throwable) {}
            })
        }
        animationNo.setOnClickListener(View.OnClickListener { dismiss() })
        animationNext.setOnClickListener(View.OnClickListener {
            // Saves the text as typed, without trimming, before onItemSelected runs, so the
            // callback can read the new value.
            Prefs.put(
                App.activityRef,
                subfolderKey,
                playlistEditText.text.toString()
            )
            iSettingsFunctions.onItemSelected(subfolderKey)
            dismiss()
        })

        setWindowGravity()
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Posted after every dismissal, whether it came from a button or from back.
        Handler(Looper.getMainLooper()).postDelayed(PlaylistDismissRunnable, 300L);
    }

    override fun onResume() {
        super.onResume()
        // Runs after onStart has shown the dialog, so the full-width, content-height size is
        // applied to the live window on each resume.
        val window = dialog
        window!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Bound in onCreateView; because they are lateinit, reading them before then throws.
     */
    lateinit var titleView: DialogTitle
    lateinit var playlistEditText: AutoCompleteTextView
    lateinit var animationNo: Button
    lateinit var animationNext: Button
}
