/*
 * Keeps global references in App pointing at the activity most recently created or resumed, plus a
 * separate weak reference to MainActivity. Creation and resume both refresh these references.
 * Resume and pause both call App.updateAppState, so it runs on every foreground or background
 * transition.
 */
package `in`.beltenex.muetubepre

import android.app.Activity
import android.app.Application
import android.os.Bundle
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import java.lang.ref.WeakReference

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        with(activity) {
            if (this is MainActivity) {
                App.mainActivityRef = WeakReference(this)
            }

            App.activityRef = this
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        with(activity) {
            if (this is MainActivity) {
                // Only the referent is cleared: mainActivityRef itself stays non-null, so readers
                // must null-check get().
                App.mainActivityRef?.clear()
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        App.updateAppState()
    }

    override fun onActivityResumed(activity: Activity) {
        with(activity) {
            if (this is MainActivity) {
                App.mainActivityRef = WeakReference(this)
            }

            App.activityRef = this
        }

        App.updateAppState()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
}
