/*
 * Lets a horizontally scrolling RecyclerView keep its touches while the navigation drawer is open.
 * setScrollViews supplies the two views. onInterceptTouchEvent then declines to intercept when the
 * drawer is open and the touch falls within the list's on-screen bounds, so the list scrolls
 * instead of the drawer taking the gesture.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView

import `in`.beltenex.muetubepre.helpers.FunctionHelper

open class DrawerLayoutHorizontalSupport : DrawerLayout {

    private var recyclerView: RecyclerView? = null
    private var navigationView: NavigationView? = null


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    )


    // True when the touch lies inside the horizontally scrollable list, shifted up by the status bar height
    private fun isTouchOverScroller(ev: MotionEvent) =
        recyclerView?.canScrollHorizontally(66) == true
                && Rect().run {
            recyclerView!!.getGlobalVisibleRect(this)
            ev.x in left.toFloat()..right.toFloat() && ev.y in (top.toFloat() - FunctionHelper.statusBarHeight)..(bottom.toFloat() - FunctionHelper.statusBarHeight)

        }

    /**
     * False when no navigation view has been set, so the default interception applies.
     */
    private fun isNavigationOpen() = navigationView?.let { isDrawerOpen(it) } ?: false

    /**
     * Until this is called both views are null, so every touch goes to the normal DrawerLayout
     * handling.
     */
    fun setScrollViews(navigation: NavigationView?, recycler: RecyclerView?) {
        recyclerView = recycler
        navigationView = navigation
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val ni = isNavigationOpen()
        return if (ni && isTouchOverScroller(ev)) false
        else super.onInterceptTouchEvent(ev)
    }


}
