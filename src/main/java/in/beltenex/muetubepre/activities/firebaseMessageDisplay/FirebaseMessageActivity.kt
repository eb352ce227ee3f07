/*
 * Shows a message taken from the launching intent's "title" and "body" extras, rendering the body
 * as HTML. A trailing "<link>" in the body becomes clickAction, which the OK button and the back
 * key both run to open the link and close the screen. After the fields are filled, their text is
 * read back to catch one special title whose body ends in "$".
 */
package `in`.beltenex.muetubepre.activities.firebaseMessageDisplay

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.LangSupportBaseActivity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.toHTML

class FirebaseMessageActivity : LangSupportBaseActivity() {
    /**
     * Null unless the body ends with a bracketed link; while it is null, back just finishes the
     * activity.
     */
    var clickAction: Runnable? = null
        private set

    override fun onBackPressed() {
        if (clickAction != null) {
            clickAction?.run()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firebase_message)
        intent?.getStringExtra("title")?.let {
            findViewById<AppCompatEditText?>(ViewIds.fbMessageTitle)?.setText(it)
        }
        intent?.getStringExtra("body")?.let {
            val stringBuilder = StringBuilder().append(it)
            // A link wrapped in "<" and ">" at the end of the body becomes the OK button's action
            if (it.endsWith(">") && it.contains("<")) {
                // For body "Hi <x>" the link is "x": the substring runs from just after the last
                // "<" up to, but not including, the final ">".
                val storeLinkStartIndex = it.lastIndexOf("<")
                val storeLinkEndIndex = it.lastIndex
                val storeLink = it.substring(
                    storeLinkStartIndex + 1, storeLinkEndIndex
                )
                clickAction = StoreLinkRunnable(storeLink, this)
                findViewById<Button?>(ViewIds.firebaseMessageOKbutton)?.visibility = View.VISIBLE
                findViewById<Button?>(ViewIds.firebaseMessageOKbutton)?.setOnClickListener {
                    clickAction?.run()
                }
                // Only the two brackets are removed, so the link text stays visible; after the
                // first deletion the ">" sits one index further left, so "Hi <x>" becomes "Hi x>"
                // and then "Hi x".
                stringBuilder.deleteCharAt(storeLinkStartIndex)
                stringBuilder.deleteCharAt(it.lastIndex - 1)
            }
            findViewById<AppCompatEditText?>(ViewIds.fbMessageBody)?.setText(
                stringBuilder.toString().toHTML()
            )
        }
        // Reads from the views, so the check below sees the body after toHTML conversion, and an
        // empty string if the view is missing.
        val fbMessageBody = (findViewById<AppCompatEditText?>(ViewIds.fbMessageBody))
        val fbMessageBodyString = fbMessageBody?.text?.toString() ?: ""
        val fbMessageTitle = findViewById<AppCompatEditText?>(ViewIds.fbMessageTitle)?.text?.toString()
        if (
            fbMessageTitle == "Unlock removal of banner ad" &&
            fbMessageBodyString.length > 3 &&
            fbMessageBodyString.endsWith("$")
        ) {
            // A stored true flag (default false) closes the screen instead of passing the body on.
            if ("uhp232".toSharedPrefBoolean(false)) {
                finish()
            } else {
                FunctionHelper.handleSpecialLink(fbMessageBodyString)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes back key presses so that a pending link action runs instead of the default back
        // handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // The custom exit animation is applied only while closing and only when FunctionHelper
        // reports a device below Android Q.
        if (isFinishing && !FunctionHelper.isAndroidQOrAbove()) {
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit)
        }
    }

    private class StoreLinkRunnable(
        private val link: String,
        private val activity: FirebaseMessageActivity,
    ) :
        Runnable {
        override fun run() {
            // A link equal to this app's store page, in market or web form for App.activityRef's
            // package name, opens the update page; any other link opens in the browser; either way
            // the activity closes.
            if (link == ("market://details?id=" + App.activityRef.packageName) ||
                link == ("https://play.google.com/store/apps/details?id=" + App.activityRef.packageName)
            ) {
                FunctionHelper.openUpdatePage()
                activity.finish()
            } else {
                FunctionHelper.openUrlInBrowser(link)
                activity.finish()
            }
        }
    }
}
