/*
 * Callback contract with one argument-free method, for reporting an action.
 */
package `in`.beltenex.muetubepre.views

interface ActionListener {
    fun onAction()
}
