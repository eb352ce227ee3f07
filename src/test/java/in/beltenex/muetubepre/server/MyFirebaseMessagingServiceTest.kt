/*
 * Creates MyFirebaseMessagingService under Robolectric and checks its two entry points. onNewToken
 * must store the token in Prefs under fbt21. onMessageReceived either posts a notification that
 * opens FirebaseMessageActivity or, for the unlock title, posts nothing. Posted notifications are
 * read through the shadow of the service's NotificationManager.
 */
package `in`.beltenex.muetubepre.server

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.activities.firebaseMessageDisplay.FirebaseMessageActivity
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    /**
     * A getter, so each read takes a fresh shadow of the service's NotificationManager.
     */
    private val notifications get() = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Builds a RemoteMessage from raw bundle keys, with the gcm.n.* entries carrying the
     * notification's title and body.
     */
    private fun message(title: String, body: String) = RemoteMessage(Bundle().apply {
        putString("google.message_id", "m1")
        putString("gcm.n.e", "1")
        putString("gcm.n.title", title)
        putString("gcm.n.body", body)
    })

    @Test
    fun newTokenIsStored() {
        service.onNewToken("tok-1")
        assertEquals("tok-1", Prefs.getString(App.AppContext, "fbt21"))
    }

    @Test
    fun notificationMessageOpensTheMessageScreen() {
        service.onMessageReceived(message("News", "Hello"))

        // single fails unless exactly one notification was posted.
        val shown = notifications.allNotifications.single()
        // savedIntent is the Intent the PendingIntent wraps, so its component and extras show what
        // a tap on the notification opens.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(FirebaseMessageActivity::class.java.name, opens.component?.className)
        assertEquals("Hello", opens.getStringExtra("body"))
    }

    @Test
    fun unlockMessageShowsNoNotification() {
        // The test asserts that this exact title and body pair posts no notification at all.
        service.onMessageReceived(message("Unlock removal of banner ad", "code$"))
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
