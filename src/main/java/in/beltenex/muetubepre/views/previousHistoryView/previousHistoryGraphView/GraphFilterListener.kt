/*
 * Callback that a filter selector fires after its selection changes.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView

interface GraphFilterListener {
    fun onFilterChanged()
}
