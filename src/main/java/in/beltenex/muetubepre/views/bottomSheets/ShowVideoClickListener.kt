/*
 * Loads a URL into the main activity's web view on tap, then closes the menu sheet if
 * "dismissPopover" is true or unset.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import android.view.View
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

class ShowVideoClickListener(private val videoUrl: String) : View.OnClickListener {
    override fun onClick(view: View?) {
        App.mainActivity?.loadVideoInWebView(videoUrl)
        if ("dismissPopover".toSharedPrefBoolean(true))
            App.mainActivity?.hideMenuSheet()
    }
}
