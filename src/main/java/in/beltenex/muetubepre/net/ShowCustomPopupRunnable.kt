/*
 * Decides, when run, whether a configured CustomMessagePopup should appear, then schedules it on
 * the main thread. Three gates apply in order: a stored version number, an optional list of
 * allowed ISO3 countries, and a list matched against the ISO3 language. showPopup replaces any
 * dialog already shown under the same fragment tag, then posts a delayed show. All popup content
 * and callbacks come from the constructor and are passed through unchanged.
 */
package `in`.beltenex.muetubepre.net

import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.dialogs.CustomMessagePopup

/**
 * Holds the popup's settings; countriesAllowed and countriesExcluded are comma-separated strings,
 * where an empty string means no list.
 */
class ShowCustomPopupRunnable(
    private val activity: AppCompatActivity,
    private val minVersion: Int,
    private val countriesAllowed: String,
    private val countriesExcluded: String,
    private val title: String,
    private val message: String,
    private val firstButton: String,
    private val secondButton: String,
    private val thirdButton: String,
    private val fourthButton: String,
    private val onFirstClick: Runnable?,
    private val onSecondClick: Runnable?,
    private val cancelable: Boolean,
    private val delayMillis: Int
) : Runnable {
    override fun run() {
        val context = App.activityRef
        // The stored integer defaults to 0, so with minVersion 5 and nothing stored no popup
        // shows, while minVersion 0 always passes this gate.
        if (Prefs.getInt(
                context,
                "nottahbo" + "222", 0
            ) >= minVersion || minVersion == 0
        ) {
            // With no allowed-country list, only the language-list check below decides.
            if (countriesAllowed.isEmpty()) {
                // The popup shows when the list is empty or contains getIso3Language(): "eng,fra"
                // matches only "eng" or "fra". The split does no trimming, so "eng, fra" yields "
                // fra".
                if (countriesExcluded.isEmpty()
                    || countriesExcluded.split(",").contains(
                        WebScriptHelper.getIso3Language()
                    )
                ) {
                    showPopup(
                        activity = activity,
                        title = title,
                        message = message,
                        firstButton = firstButton,
                        secondButton = secondButton,
                        thirdButton = thirdButton,
                        fourthButton = fourthButton,
                        onFirstClick = onFirstClick,
                        onSecondClick = onSecondClick,
                        cancelable = cancelable,
                        delayMillis = delayMillis.toLong()
                    )
                }
            } else if (countriesAllowed.split(",").contains(
                    WebScriptHelper.getIso3Country()
                )
                && (countriesExcluded.isEmpty()
                        || countriesExcluded.split(",").contains(
                    WebScriptHelper.getIso3Language()
                ))
            ) {
                // Reached when the allowed list is non-empty: the ISO3 country must be listed, and
                // the same language-list rule must hold.
                showPopup(
                    activity = activity,
                    title = title,
                    message = message,
                    firstButton = firstButton,
                    secondButton = secondButton,
                    thirdButton = thirdButton,
                    fourthButton = fourthButton,
                    onFirstClick = onFirstClick,
                    onSecondClick = onSecondClick,
                    cancelable = cancelable,
                    delayMillis = delayMillis.toLong()
                )
            }
        }
    }

    /**
     * Builds the popup and posts its show with a delay; nothing is posted when the activity is
     * finishing.
     */
    private fun showPopup(
        activity: AppCompatActivity,
        title: String,
        message: String,
        firstButton: String,
        secondButton: String,
        thirdButton: String,
        fourthButton: String,
        onFirstClick: Runnable?,
        onSecondClick: Runnable?,
        cancelable: Boolean,
        delayMillis: Long
    ) {
        val addMe: CustomMessagePopup
        var runnable: Runnable? = null
        val fm = activity.supportFragmentManager
        // This tag is shared by the lookup, the removal and both show calls, so at most one such
        // popup stays attached under it.
        val dialogFragment = fm.findFragmentByTag("CustomMessagePopupFragmentDialog")
        if (dialogFragment != null) {
            // commit() only schedules the removal of the old dialog before the new one is shown
            // later.
            fm.beginTransaction().remove(dialogFragment).commit()
            addMe = CustomMessagePopup(
                title, message, firstButton, secondButton, thirdButton, fourthButton,
                onFirstClick, onSecondClick, cancelable
            )
            // For a finishing activity the runnable stays null, so nothing is posted.
            if (!activity.isFinishing) {
                runnable = Runnable {
                    try {
                        // The delayed show can throw IllegalStateException, for example once the
                        // activity's state has been saved. That exception is swallowed, so the
                        // popup is just skipped.
                        addMe.show(fm.beginTransaction(), "CustomMessagePopupFragmentDialog")
                    } catch (e: IllegalStateException) {
                        // ignored
                    }
                }
            }
        } else {
            addMe = CustomMessagePopup(
                title, message, firstButton, secondButton, thirdButton, fourthButton,
                onFirstClick, onSecondClick, cancelable
            )
            if (!activity.isFinishing) {
                runnable = Runnable {
                    try {
                        addMe.show(fm.beginTransaction(), "CustomMessagePopupFragmentDialog")
                    } catch (e: IllegalStateException) {
                        // ignored
                    }
                }
            }
        }
        if (runnable != null) {
            // The delay comes from the constructor's Int, widened to Long in run.
            Handler(android.os.Looper.getMainLooper()).postDelayed(runnable, delayMillis)
        }
    }
}
