/*
 * Holds a message's text, button labels and flags. delay, minOpen and show have private setters,
 * so outside code can only read them.
 */
package `in`.beltenex.muetubepre.models

class CustomMessageModel {
    val id = ""
    val title = ""
    val message = ""
    val subMessage = ""
    val url = ""
    val yesButtonText = ""
    val noButtonText = ""
    val allowDismiss = true
    var delay = 0
        private set
    var minOpen = 0
        private set
    val iso3C = ""
    val iso3L = ""
    var show = false
        private set
}
