/*
 * Shows a SearchWebView inside a swipe-refresh layout, with an offline panel whose text and
 * colours adapt to language and dark mode. All setup happens in setupSwipeRefresh, called from
 * onViewCreated once the view exists. Later calls from outside find views through the nullable
 * view.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab.primary

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.views.webViews.SearchWebView

class PrimarySearchFragment : androidx.fragment.app.Fragment() {

    /**
     * Sets the swipe distance, attaches the reload listener, then disables the layout, localises
     * the offline message and applies dark colours when needed.
     */
    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.searchBrowserWebViewSwipeRefreshLayoutNew)?.
        setDistanceToTriggerSync(if(FunctionHelper.isPortrait()) 340 else 100)

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.searchBrowserWebViewSwipeRefreshLayoutNew)?.
        setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // Logs the gesture, stops any load in progress before reloading, and clears the
            // spinner at once instead of waiting for the page to finish.
            override fun onRefresh() {
                FunctionHelper.logTouchEvent("searchSwipeRefreshed")
                view?.findViewById<SearchWebView>(ViewIds.searchBrowserWebView)?.stopLoading()

                view?.findViewById<SearchWebView>(ViewIds.searchBrowserWebView)?.reload()
                view?.findViewById<SwipeRefreshLayout>(ViewIds.searchBrowserWebViewSwipeRefreshLayoutNew)?.isRefreshing = false
            }
        })
        // Disabled after the listener is attached, so the swipe gesture stays inert until
        // something enables this layout again.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.searchBrowserWebViewSwipeRefreshLayoutNew)?.isEnabled = false

        // When FunctionHelper.isDeviceLanguage() is false, the offline message is taken from
        // App.getLanguageContext() instead of the layout's text.
        if(!FunctionHelper.isDeviceLanguage()) requireView().findViewById<TextView>(
            ViewIds.disconnectedText)?.text = App.getLanguageContext().getString(
            R.string.check_internet_connection_message)

        if(App.isDarkMode()) applyOfflineTheme()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_primary_search_view, container, false)

        return view
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because setupSwipeRefresh uses requireView(),
        // which throws until the view has been returned.
        setupSwipeRefresh()
    }

    fun applyOfflineTheme() {
        view?.findViewById<ConstraintLayout>(ViewIds.noInternetSearchWebView)?.setBackgroundColor(
            resources.getColour(R.color.colorBlack))
        // Needs both the view and the disconnected icon to exist; otherwise the !! throws a
        // NullPointerException.
        ImageViewCompat.setImageTintList(view?.findViewById<ImageView>(ViewIds.disconnectedIcon)!!, ColorStateList.valueOf(resources.getColour(R.color.colorWhite)))
        view?.findViewById<TextView>(ViewIds.disconnectedText)?.setTextColor(resources.getColour(R.color.colorWhite))
    }

    fun reloadSearchWebView() {
        // Calls injectTapSearchScript on the web view instead of reloading it; nothing happens
        // once the view is gone.
        view?.findViewById<SearchWebView>(ViewIds.searchBrowserWebView)?.injectTapSearchScript()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
