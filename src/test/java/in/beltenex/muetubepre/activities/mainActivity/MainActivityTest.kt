/*
 * Starts MainActivity from the launcher intent under Robolectric and checks the main screen it
 * builds: App points at it, the tab strip and the pager both have four entries, and MainService is
 * the next service started.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.services.MainService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: the launcher intent opens the main screen with its tabs and starts the service. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherIntentOpensMainScreenWithTabsAndStartsMainService() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

        // assertSame requires the very instance, not an equal one.
        assertSame(activity, App.mainActivity)
        assertEquals(4, activity.findViewById<TabLayout>(ViewIds.navigationViewTabLayout).tabCount)
        // Tab count and pager page count must agree, one page per tab.
        assertEquals(4, activity.findViewById<ViewPager>(ViewIds.mainTabsViewPager).adapter?.count)
        assertEquals(MainService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }
}
