/*
 * Single-method callback: implementers supply onSheetUpdate, with no arguments and no result.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

interface SheetUpdateListener {

    fun onSheetUpdate()

}
