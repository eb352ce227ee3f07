/*
 * Calls App.getStandardApplicationCheckVariables with its argument fixed to false.
 */
package `in`.beltenex.muetubepre

suspend fun standardCheckParser() {
    App.getStandardApplicationCheckVariables(false)
}
