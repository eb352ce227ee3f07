/*
 * Sends PhoneUnlockReceiver a screen-off intent and then a screen-on intent. After each, it checks
 * the flag and the timestamp the receiver leaves in Prefs under wslo33, wsloffm33 and wslonm33.
 */
package `in`.beltenex.muetubepre.receivers

import android.app.Activity
import android.content.Intent
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PhoneUnlockReceiverTest {

    @Test
    fun screenTransitionsRecordStateAndTime() {
        val app = RuntimeEnvironment.getApplication()
        // The receiver runs with App.activityRef set to a created activity.
        App.activityRef = Robolectric.buildActivity(Activity::class.java).create().get()
        // Taken before both broadcasts, so each stored time must be at or after it.
        val before = System.currentTimeMillis()

        PhoneUnlockReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))
        // The default is true, so false can only come from the screen-off write.
        assertFalse(Prefs.getBoolean(App.AppContext, "wslo33", true))
        assertTrue(Prefs.getLong(App.AppContext, "wsloffm33", 0) >= before)

        PhoneUnlockReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        // The default is false here, so true must have been written by the screen-on call.
        assertTrue(Prefs.getBoolean(App.AppContext, "wslo33", false))
        assertTrue(Prefs.getLong(App.AppContext, "wslonm33", 0) >= before)
    }
}
