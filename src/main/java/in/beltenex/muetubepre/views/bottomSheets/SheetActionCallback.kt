/*
 * Single-method callback: implementers supply onSheetAction, with no arguments and no result.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

interface SheetActionCallback {

    fun onSheetAction()

}
