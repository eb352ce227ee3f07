/*
 * Builds FirebaseMessageActivity under Robolectric from an intent carrying title and body extras
 * and checks how the body is shown. A link in angle brackets at the end of the body is shown
 * without its brackets and becomes the OK button's action. A body with no such link is shown
 * unchanged and the OK button is gone.
 */
package `in`.beltenex.muetubepre.activities.firebaseMessageDisplay

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import `in`.beltenex.muetubepre.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseMessageActivityTest {

    @Test
    fun linkAtEndOfBodyBecomesTheOkAction() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(
            FirebaseMessageActivity::class.java,
            Intent(app, FirebaseMessageActivity::class.java)
                .putExtra("title", "News")
                .putExtra("body", "Read more <https://example.org/news>")
        ).setup().get()

        assertEquals("News", activity.findViewById<EditText>(ViewIds.fbMessageTitle).text.toString())
        // The brackets are dropped but the link stays in the visible text.
        assertEquals("Read more https://example.org/news", activity.findViewById<EditText>(ViewIds.fbMessageBody).text.toString())
        val ok = activity.findViewById<Button>(ViewIds.firebaseMessageOKbutton)
        assertEquals(View.VISIBLE, ok.visibility)

        ok.performClick()

        // OK sends an ACTION_VIEW for the link and then finishes the activity.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.org/news"), opened.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aBodyWithAClosingBracketButNoLinkIsShownAsWrittenWithoutAnOkAction() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(
            FirebaseMessageActivity::class.java,
            Intent(app, FirebaseMessageActivity::class.java).putExtra("title", "News").putExtra("body", "5 > 3")
        ).setup().get()

        // A lone > is not read as the end of a link, so nothing is cut and no action is offered.
        assertEquals("5 > 3", activity.findViewById<EditText>(ViewIds.fbMessageBody).text.toString())
        assertEquals(View.GONE, activity.findViewById<Button>(ViewIds.firebaseMessageOKbutton).visibility)
    }
}
