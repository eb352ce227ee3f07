package `in`.beltenex.muetubepre.views.dialogs

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R

/**
 * Asks for the "display over other apps" permission (the alarm opens the player over the lock
 * screen with it) and opens the system page where its switch is slid on. With [dismissible] false
 * only the buttons close it.
 */
class SlideSwitchDialog(private val dismissible: Boolean) : DialogFragment() {
    /**
     * The fragment manager makes a shown dialog again through this when its activity is recreated.
     * Whether it may be dismissed is not kept, so that copy closes at once.
     */
    constructor() : this(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = dismissible
        return AlertDialog.Builder(requireActivity())
            .setTitle(App.getLanguageContext().getString(R.string.overlay_permission_title))
            .setMessage(App.getLanguageContext().getString(R.string.overlay_permission_message))
            .setNegativeButton(App.getLanguageContext().getString(R.string.close), null)
            .setPositiveButton(App.getLanguageContext().getString(R.string.overlay_permission_open)) { _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivity(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireActivity().packageName))
                    )
                }
            }
            .create()
    }
}
