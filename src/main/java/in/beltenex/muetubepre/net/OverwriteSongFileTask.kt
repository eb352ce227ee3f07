package `in`.beltenex.muetubepre.net

import `in`.beltenex.muetubepre.App
import java.io.File

suspend fun overwriteSongFileTask(file: File) {
    // Only a non-null rename result triggers the debug toast; a null result is silent.
    val rename = MediaFileRenamer(App.activityRef).rename(file)
    if (rename != null) FunctionHelper.showDebugToast("file renamed")
}
