/*
 * Runs App.checkForUpdate only when App.isStandard() returns true; otherwise does nothing.
 */
package `in`.beltenex.muetubepre

suspend fun onCreateUpdateJob() {
    if (App.isStandard()) {
        App.checkForUpdate()
    }
}
