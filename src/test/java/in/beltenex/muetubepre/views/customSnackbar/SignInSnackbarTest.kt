/*
 * Builds SignInSnackbar over a FrameLayout inside a CoordinatorLayout. It checks the message and
 * action texts from string resources, and that clicking the action reaches a listener set on
 * SignInSnackbarView.
 */
package `in`.beltenex.muetubepre.views.customSnackbar

import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import org.robolectric.RuntimeEnvironment
import `in`.beltenex.muetubepre.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sign-in bar: made from its layout over a coordinator layout, asking to sign in. */
@RunWith(RobolectricTestRunner::class)
class SignInSnackbarTest {

    @Test
    fun signInBarAsksToSignInAndItsActionReachesItsListener() {
        val context = RuntimeEnvironment.getApplication()
        // Set before any view is made, because Material components need a Material theme.
        context.setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar)
        val root = CoordinatorLayout(context)
        val child = FrameLayout(context)
        root.addView(child)
        val bar = SignInSnackbar.create(child)
        // The bar's root view holds the SignInSnackbarView as its first child.
        val content = (bar.view as android.view.ViewGroup).getChildAt(0) as SignInSnackbarView
        assertEquals(context.getString(R.string.please_sign_in), content.message.text.toString())
        assertEquals(context.getString(R.string.sign_in), content.action.text.toString())
        var clicks = 0
        content.setOnActionClickListener { clicks++ }
        content.action.performClick()
        assertEquals(1, clicks)
    }
}
