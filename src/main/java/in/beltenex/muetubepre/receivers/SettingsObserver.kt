package `in`.beltenex.muetubepre.receivers

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import `in`.beltenex.muetubepre.views.bottomSheets.AlarmDaysBottomSheet

/**
 * Watches the system settings while the auto-stop and alarms sheet is open (it registers this on
 * Settings.System): a change, such as the music volume, moves that sheet's volume bar.
 */
class SettingsObserver(private val context: Context, handler: Handler) : ContentObserver(handler) {
    /**
     * Only an activity context reaches the open sheets. With any other context the change is
     * ignored; every open AlarmDaysBottomSheet updates.
     */
    override fun onChange(selfChange: Boolean) {
        (context as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<AlarmDaysBottomSheet>()?.forEach { it.updateVolumeBar() }
    }
}
