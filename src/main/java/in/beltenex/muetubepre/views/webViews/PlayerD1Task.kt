/*
 * Runnable that passes its eleven captured values to FunctionHelper.downloadTrack when run.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class PlayerD1Task(
    private val first: String,
    private val second: String,
    private val third: String,
    private val fourth: String,
    private val fifth: String,
    private val sixth: String,
    private val flag: Boolean,
    private val seventh: String,
    private val eighth: String,
    private val ninth: Int,
    private val tenth: Int,
) : Runnable {
    override fun run() {
        // Nulls fill the first argument and the two slots after sixth, so the call has fourteen
        // arguments. The captured values keep their constructor order around those nulls.
        FunctionHelper.downloadTrack(null, first, second, third, fourth, fifth, sixth, null, null, flag, seventh, eighth, ninth, tenth)
    }
}
