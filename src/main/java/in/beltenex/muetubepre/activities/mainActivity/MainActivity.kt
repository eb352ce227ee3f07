package `in`.beltenex.muetubepre.activities.mainActivity

import android.os.Bundle
import android.view.View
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

    // endregion sheets

    // region misc

    // endregion misc

    // region activities

    // endregion activities
}
