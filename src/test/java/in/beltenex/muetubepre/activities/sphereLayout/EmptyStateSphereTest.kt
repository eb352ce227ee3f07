/*
 * Inflates the queue fragment's layout while a MainActivity is running and inspects the
 * SphereLayout inside it. The sphere's first child must be a TagCloudView of 32 items, each with a
 * drawable in its image view, and updatePosition must tilt that cloud. The main looper is idled
 * after inflation so work the views post during setup has run before the checks.
 */
package `in`.beltenex.muetubepre.activities.sphereLayout

import android.os.Looper
import android.widget.ImageView
import com.moxun.tagcloudlib.view.TagCloudView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An empty list's screen turns a sphere whose face is a cloud of music symbols. */
@RunWith(RobolectricTestRunner::class)
class EmptyStateSphereTest {

    @After
    fun tearDown() {
        // Clears the static main-activity reference left by the MainActivity built in the test.
        App.mainActivityRef = null
    }

    @Test
    fun emptyQueueScreenShowsTheSymbolCloudOnItsSphere() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // With a null parent, the layout is inflated on its own and is not attached to any
        // container.
        val emptyQueue = main.layoutInflater.inflate(R.layout.fragment_queue_view, null)
        shadowOf(Looper.getMainLooper()).idle()

        val sphere = emptyQueue.findViewById<SphereLayout>(ViewIds.sphereLayout)
        // The cast fails unless the cloud is the sphere's first child.
        val cloud = sphere.getChildAt(0) as TagCloudView
        assertEquals(32, cloud.childCount)
        assertTrue((0 until cloud.childCount).all {
            cloud.getChildAt(it).findViewById<ImageView>(R.id.tagItemImageView).drawable != null
        })
        // With 90 and 30, the cloud's rotationX becomes -30, the second argument negated; the
        // first argument's effect is not checked.
        sphere.updatePosition(90, 30)
        assertEquals(-30f, cloud.rotationX, 0.01f)
    }
}
