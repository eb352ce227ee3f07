package `in`.beltenex.muetubepre.activities.mainActivity

import android.os.Bundle
import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.views.customSnackbar.SignInSnackbar
import `in`.beltenex.muetubepre.views.customSnackbar.SnackbarView
import androidx.appcompat.app.AppCompatActivity
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper

/**
 * The launcher activity: hosts the main tabs, the players, the bottom controls and the drawers.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // wiring: service
        // wiring: tabs
        // wiring: webviews
        // wiring: sheets
        // wiring: misc
        // wiring: activities
    }

    fun isOnline(): Boolean = FunctionHelper.isNetworkAvailable()

    /** A view of the main layout by id, or null when the layout has none. */
    fun getCachedView(id: Int): View? = findViewById(id)

    // region service

    // endregion service

    // region tabs

    // endregion tabs

    // region webviews

    // endregion webviews

    // region sheets
    private var signInSnackbar: SignInSnackbar? = null
    private var changeQualitySnackbar: SnackbarView? = null

    /**
     * Shows the bar asking to sign in to the video site over the main layout; its action opens the
     * sign-in page. With [signedIn] (asked for by a tab that cannot work signed out) it stays until
     * used or hidden, else it goes after a while.
     */
    fun showSignInSnackbar(signedIn: Boolean) {
        hideSignInSnackBar(true)
        val root = findViewById<View>(ViewIds.mainCoordinatorLayout) ?: return
        val bar = SignInSnackbar.create(root)
        bar.duration = if (signedIn) BaseTransientBottomBar.LENGTH_INDEFINITE else BaseTransientBottomBar.LENGTH_LONG
        signInSnackbar = bar
        bar.show()
    }

    /** Asks the user to sign in (the sign-in bar), for an action that needs the signed-in site. */
    fun promptSignIn(persistent: Boolean) = showSignInSnackbar(persistent)

    /** Hides the sign-in bar if it is shown; [cancel] also forgets it without the exit animation. */
    fun hideSignInSnackBar(cancel: Boolean) {
        signInSnackbar?.let { if (cancel) it.view.visibility = View.GONE; it.dismiss() }
        signInSnackbar = null
    }

    /** Hides the change-quality bar if it is shown; [cancel] without the exit animation. */
    fun hideChangeQualitySnackBar(cancel: Boolean) {
        changeQualitySnackbar?.let { if (cancel) it.view.visibility = View.GONE; it.dismiss() }
        changeQualitySnackbar = null
    }
    // endregion sheets

    // region misc

    // endregion misc

    // region activities

    // endregion activities
}
