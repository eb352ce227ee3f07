/*
 * Saves a completed task's token under the preference key fbt21 unless one is already stored. A
 * failed task only shows a debug toast.
 */
package `in`.beltenex.muetubepre

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal object FirebaseTokenListener : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            FunctionHelper.showDebugToast("FirebaseInstanceId.getInstance() failed")
            return
        }

        val fbt21 = Prefs.getString(App.AppContext, "fbt21", "")
        if (fbt21.isNullOrEmpty()) {
            // A null result stores an empty string, which the check above still treats as unset
            // next time.
            Prefs.put(App.AppContext, "fbt21", task.result ?: "")
        }
    }
}
