/*
 * Passes the file to VideoRepository.moveToMediaStore with the true flag, and shows a debug toast
 * only when that call returns non-null.
 */
package `in`.beltenex.muetubepre.net

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.VideoRepository
import java.io.File

suspend fun overwriteSongFileTask(file: File) {
    val rename = VideoRepository(App.activityRef).moveToMediaStore(file, true)
    if (rename != null) FunctionHelper.showDebugToast("file renamed")
}
