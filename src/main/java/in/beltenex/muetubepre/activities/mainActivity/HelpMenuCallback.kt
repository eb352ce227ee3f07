/*
 * Menu callback that opens the support page through FunctionHelper when the help item is chosen.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper

class HelpMenuCallback internal constructor() : MenuBuilder.Callback {

    override fun onMenuItemSelected(mn: MenuBuilder, item: MenuItem): Boolean {
        // The help item returns true to mark it handled; any other item returns false, so it is
        // not reported as handled.
        return when (item.itemId) {
            R.id.help -> {
                FunctionHelper.openSupportPage()
                true
            }
            else -> false
        }
    }

    override fun onMenuModeChange(menu: MenuBuilder) {}
}
