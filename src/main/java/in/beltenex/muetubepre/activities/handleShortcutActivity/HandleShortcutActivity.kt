/*
 * Acts on a launcher shortcut by matching the intent's action against localized strings from
 * App.getLanguageContext(): rate the app, share the app, open the update page, or share a
 * currently playing URL. Every branch, including an unmatched action, ends with finish(), so the
 * activity only dispatches the action and closes.
 */
package `in`.beltenex.muetubepre.activities.handleShortcutActivity

import android.content.Intent
import android.os.Bundle
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.LangSupportBaseActivity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs

class HandleShortcutActivity : LangSupportBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action = intent?.action
        if (action == App.getLanguageContext().getString(R.string.icon_long_press_rate_muetube)) {
            FunctionHelper.logTouchEvent("rateMueTube")
            // Play Store builds open the store page; other builds open the URL saved under the
            // "rateURL" preference.
            if (App.isPlayStore()) {
                FunctionHelper.openAppStorePage()
            } else {
                FunctionHelper.openUrlInBrowser(Prefs.getString(App.activityRef, "rateURL"))
            }
            finish()
        } else if (action == App.getLanguageContext().getString(R.string.icon_long_press_share_muetube)) {
            FunctionHelper.logTouchEvent("shareMueTube")
            // The chooser reuses the share shortcut's localized label as its title.
            startActivity(
                Intent.createChooser(
                    FunctionHelper.createShareAppIntent(),
                    App.getLanguageContext().getString(R.string.icon_long_press_share_muetube)
                )
            )
            finish()
        } else if (action == App.getLanguageContext().getString(R.string.icon_long_press_update_muetube)) {
            FunctionHelper.logTouchEvent("openPlayStoreUpdateApp")
            FunctionHelper.openUpdatePage()
            finish()
        } else if (action == App.getLanguageContext().getString(R.string.currently_playing)) {
            val urlToShare = intent?.getStringExtra("urlToShare")
            // Without a "urlToShare" extra nothing is shared, but the activity still finishes.
            if (urlToShare != null) {
                FunctionHelper.shareUrl(this, urlToShare)
            }
            finish()
        } else {
            finish()
        }
    }
}
