/*
 * Starts playing a given video id in the main activity when tapped, confirms with a toast, and may
 * close the menu sheet.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import android.view.View
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

class PlayVideoClickListener(private val videoId: String) : View.OnClickListener {
    override fun onClick(view: View?) {
        App.mainActivity?.loadVideoById(videoId, false)
        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.playing))
        // "dismissPopover" defaults to true, so the sheet closes unless that preference was set to
        // false.
        if ("dismissPopover".toSharedPrefBoolean(true))
            App.mainActivity?.hideMenuSheet()
    }
}
