/*
 * Hosts the subscriptions page: it inflates a layout whose search box, refresh button and
 * swipe-to-refresh gesture all drive a SubscriptionsWebView. Every widget is looked up by id
 * through the nullable fragment view on each access, so any public method called while no view
 * exists does nothing. onViewCreated localises texts, applies the dark theme when it is on, and
 * then wires the listeners. setEmptyState and setSearchMode call each other but cannot loop: only
 * setEmptyState(true) reaches setSearchMode(true), and that branch only clears the search.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.pages.tabs.subscriptions

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereLayout
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereTouchListener
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.views.webViews.SubscriptionsWebView

/**
 * The class shows list of subscription vids
 */
class SubscriptionsFragment : Fragment() {

    /**
     * Inflating this view
     *
     * @param inflater inflater
     * @param container view containers
     * @param savedInstanceState Bundle needed to save fragment state
     *
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_subscriptions_view, container, false)
    }

    /**
     * Initialize all the action listeners
     */
    private fun initListeners() {
        // Both callbacks ignore their argument and re-read the box's current query, falling back
        // to an empty filter when the query is null.
        view?.findViewById<SearchView>(ViewIds.subscriptionsFilterBox)
            ?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    view?.findViewById<SubscriptionsWebView>(ViewIds.subscriptionBrowserWebView)
                        ?.applySearchFilter(
                            view?.findViewById<SearchView>(ViewIds.subscriptionsFilterBox)?.query?.toString() ?: ""
                        )
                    // Returning false lets SearchView run its default submit handling after the
                    // filter is applied.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    view?.findViewById<SubscriptionsWebView>(ViewIds.subscriptionBrowserWebView)
                        ?.applySearchFilter(
                            view?.findViewById<SearchView>(ViewIds.subscriptionsFilterBox)?.query?.toString() ?: ""
                        )
                    return false
                }

            })

        // The extended FAB reloads the web view's home page rather than calling reload(), unlike
        // reloadSubscriptions.
        view?.findViewById<ExtendedFloatingActionButton>(ViewIds.refreshSubscriptionsFAB)
            ?.setOnClickListener {
                view?.findViewById<SubscriptionsWebView>(ViewIds.subscriptionBrowserWebView)?.loadHomePage()
            }

        // The drag distance needed to trigger a refresh is 340 pixels in portrait and 100
        // otherwise.
        view?.findViewById<SwipeRefreshLayout>(ViewIds.subscriptionSwipeRefreshLayout)
            ?.setDistanceToTriggerSync(if (FunctionHelper.isPortrait()) 340 else 100)

        view?.findViewById<SwipeRefreshLayout>(ViewIds.subscriptionSwipeRefreshLayout)
            ?.setOnRefreshListener {
                view?.findViewById<SubscriptionsWebView>(ViewIds.subscriptionBrowserWebView)?.loadHomePage()
                // The spinner is cleared as soon as loading starts, not when the page finishes.
                view?.findViewById<SwipeRefreshLayout>(ViewIds.subscriptionSwipeRefreshLayout)?.isRefreshing = false
            }

        // If the SphereLayout is absent, the safe call skips the setter, so no listener is
        // created.
        view?.findViewById<SphereLayout>(ViewIds.sphereLayout)?.setOnTouchListener(
            SphereTouchListener(view?.findViewById<SphereLayout>(ViewIds.sphereLayout))
        )
    }

    /**
     * Called soon after the view has been created
     *
     * @param view view
     * @param savedInstanceState Bundle needed to save fragment state
     *
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The localised strings replace the layout texts only when
        // FunctionHelper.isDeviceLanguage() is false.
        if (!FunctionHelper.isDeviceLanguage()) {
            view.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)?.text = App.getLanguageContext().getString(R.string.empty_subscriptions_message)
            view.findViewById<TextView>(ViewIds.bottomEmptyMessage)?.text =
                App.getLanguageContext().getString(R.string.empty_subscriptions_submessage)
            view.findViewById<SearchView>(ViewIds.subscriptionsFilterBox)?.queryHint =
                App.getLanguageContext().getString(R.string.search_subscriptions)
        }

        // Only dark colours are applied here; there is no matching light reset, so light mode
        // relies on the layout defaults.
        if (App.isDarkMode()) {
            applyDarkTheme()
        }
        // Listeners are attached here because view is non-null only once onCreateView has
        // returned.
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Apply dark theme for Subscriptions page
     *
     */
    fun applyDarkTheme() {
        view?.findViewById<ConstraintLayout>(ViewIds.subscriptionsMainView)
            ?.setBackgroundColor(App.AppContext.resources.getColour(R.color.colorVideoDarkGrey))
        view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)
            ?.setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteExtraWashed))
        // The existing shadow radius and offsets are kept, so only the shadow colour changes.
        view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)?.let { title ->
            title.setShadowLayer(
                title.shadowRadius,
                title.shadowDx,
                title.shadowDy,
                App.AppContext.resources.getColour(R.color.colorBlack)
            )
        }
    }

    /**
     * Check if Empty screen is visible
     *
     * @return true/false
     */
    fun isEmptyScreenVisible(): Boolean {
        // Returns false when the fragment has no view or the layout has no empty screen.
        return view?.findViewById<ConstraintLayout>(ViewIds.emptyScreen)?.visibility ==
                View.VISIBLE
    }

    /**
     * Show or hide the empty screen
     *
     * @param show true/false
     */
    fun setEmptyState(show: Boolean) {
        // Showing empty screen upon no subscription
        view?.findViewById<ConstraintLayout>(ViewIds.emptyScreen)?.visibility = if (show)
            // The empty screen and the web view are kept in opposite visibility states.
            View.VISIBLE else View.GONE

        view?.findViewById<SubscriptionsWebView>(ViewIds.subscriptionBrowserWebView)?.visibility = if (show)
            View.GONE else View.VISIBLE

        // Hiding the empty state does not touch search mode; showing it also clears any search
        // through setSearchMode(true).
        if (show)
            setSearchMode(true)
    }

    /**
     * Handle search mode(enable/disable)
     *
     * @param enable true/false
     */
    fun setSearchMode(enable: Boolean) {
        if (enable)
            // clearSearch submits an empty query, so the query listener runs applySearchFilter("")
            // on the web view.
            clearSearch()
        else {
            // Disabling search mode also hides the sign-in snackbar and the empty screen, which
            // reveals the web view.
            App.mainActivity?.hideSignInSnackBar()
            setEmptyState(false)
        }

        // With enable true, the filter bar and FAB are hidden and swipe-to-refresh is turned on;
        // with false, the reverse.
        view?.findViewById<AppBarLayout>(ViewIds.subscriptionsFilterAppBarLayout)?.visibility =
            if (enable) View.GONE else View.VISIBLE

        view?.findViewById<ExtendedFloatingActionButton>(ViewIds.refreshSubscriptionsFAB)?.visibility =
            if (enable) View.GONE else View.VISIBLE
        view?.findViewById<SwipeRefreshLayout>(ViewIds.subscriptionSwipeRefreshLayout)?.isEnabled = enable
    }

    /**
     * Clear search query
     *
     */
    fun clearSearch() {
        (view?.findViewById<SearchView>(ViewIds.subscriptionsFilterBox))?.setQuery("", true)
        (view?.findViewById<SubscriptionsWebView>(ViewIds.subscriptionBrowserWebView))?.currentSearchTerm = ""
    }

    /**
     * Reload subscription web view
     *
     */
    fun reloadSubscriptions() {
        // The query is cleared first, so the reloaded page is not left filtered by the old term.
        clearSearch()
        // Stopping any load in progress before reload() means only the fresh request continues.
        view?.findViewById<SubscriptionsWebView>(ViewIds.subscriptionBrowserWebView)?.stopLoading()
        view?.findViewById<SubscriptionsWebView>(ViewIds.subscriptionBrowserWebView)?.reload()
    }
}
