/*
 * Shows one banner at a time from an ordered chain of ad networks, moving along the chain when a
 * network fails or its ad is clicked. The chain and web-ad settings come from a CustomAdObject
 * parsed from the Prefs string "ad". loadAd tears every network down through resetAds and enables
 * one, whose callbacks call recordAdLoaded, hideLoading and showAdView on success, or advanceFrom,
 * which posts the next key's loadAd on handlerToRefresh. scheduleFallback tries the next key if
 * the loading label is still visible ten seconds after a load starts. pauseAds, resumeAds,
 * setVisible and refresh stop, resume or restart the cycle.
 */
package `in`.beltenex.muetubepre.views

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerCallbacks
import com.appodeal.ads.BannerView
import com.appodeal.ads.utils.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.integration.IntegrationHelper
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.models.CustomAdObject
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.add
import `in`.beltenex.muetubepre.utils.JsonMapper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.webViews.AdWebView
import `in`.beltenex.muetubepre.views.webViews.WebViewCallbacks
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.ceil

class MyAdView : FrameLayout {

    /**
     * Each network view is created by its setXEnabled(true) and kept INVISIBLE until showAdView
     * reveals it; setXEnabled(false) nulls it and removes it from adsViewBox by its view id.
     */
    var adMobView: AdView? = null
    var inMobiBannerView: InMobiBanner? = null
    var appodealBannerView: BannerView? = null
    var customAdWebView: AdWebView? = null
    var backupAdWebView: AdWebView? = null
    var ironSourceBannerView: IronSourceBannerLayout? = null

    /**
     * Set by advanceFrom to the chain index that just failed, and cleared to null by hideLoading
     * when any network shows an ad.
     */
    var lastIndexToFail: Int? = null
    /**
     * Once clearLoadingLabel sets this to true, resumeAds and refresh return immediately and
     * setVisible(false) no longer shows the view; no code here sets it back to false.
     */
    var hasRemovedFinal = false

    /**
     * Network keys in fallback order, split from customAdObject.chain on commas without trimming,
     * so an entry like " inMobi" matches no key and loadAd sends it to setBackupEnabled.
     */
    var chain = arrayListOf<String>()

    /**
     * Holds the single pending ten-second retry; scheduleFallback clears it before each post and
     * pauseAds clears it outright.
     */
    val handlerToReloadIfStillNothingAfter10Seconds: Handler = Handler(Looper.getMainLooper())

    /**
     * Fixed 50 dp height, in pixels, for the InMobi banner and both web-view ads; AdMob, Appodeal
     * and IronSource use their own sizes.
     */
    val fiftyDp = FunctionHelper.dpToPx(50).toInt()

    /**
     * Holds the delayed loadAd of the next network posted by advanceFrom; advanceFrom and pauseAds
     * cancel any earlier post.
     */
    val handlerToRefresh: Handler = Handler(Looper.getMainLooper())

    /**
     * Chain position of the network most recently enabled, set from chain.indexOf(key). It is -1
     * before any load and whenever the key is absent from chain, and then currentIndex + 1 points
     * at chain[0].
     */
    var currentIndex = -1

    /**
     * Moment of the last successful ad, compared in resumeAds against minSecondsBetweenLoads. Init
     * backdates it 5 seconds, so on the first resume the time test alone does not trigger a
     * reload.
     */
    var lastTimeAdLoaded: Calendar

    /**
     * Read from Prefs key "wa232" on every access, defaulting to true, so a change takes effect at
     * the next refresh or setVisible call.
     */
    private val wantAds: Boolean
        get() = Prefs.getBoolean(App.AppContext, "wa232", true)

    companion object {
        // Passed to the InMobiBanner constructor in setInMobiEnabled's runnable.
        val timestamp = 1594905346615L
        private val appodealAppKey = "YOUR_APPODEAL_APP_KEY"
        private val inMobiAppId = "YOUR_INMOBI_ACCOUNT_ID"
        private val ironSourceAppKey = "YOUR_IRONSOURCE_APP_KEY"
        // Together with App.isDebugMode, this switches AdMob to the test unit, puts Appodeal into
        // testing with debug logs, and turns on InMobi debug logging.
        val testMode = false

        // 180 seconds: resumeAds starts a new load only after this many seconds since
        // lastTimeAdLoaded, unless the loading label is still showing.
        private val minSecondsBetweenLoads = 3 * 60

        // Keys matched against chain entries by loadAd, showAdView and every chain.indexOf call.
        // backupKey has no branch in loadAd because its else branch already enables the backup ad.
        val customKey = "custom"
        val adMobKey = "adMob"
        val inMobiKey = "inMobi"
        val appodealKey = "appodeal"
        val ironSourceKey = "ironSource"
        val backupKey = "backup"

        // A var on the companion, so init's switch to the test unit applies to every MyAdView
        // created afterwards.
        private var adMobAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID"
    }

    /**
     * Stays null until Prefs holds a non-empty "ad" string; while it is null, parseChain leaves
     * chain as it was.
     */
    var customAdObject: CustomAdObject? = null

    /**
     * Runs after the property initializers declared above it, so customAdObject is already
     * null-initialized when loadCustomAdObject fills it. lastTimeAdLoaded, which has no
     * initializer, gets its value here.
     */
    init {
        loadCustomAdObject()
        // The inflated layout provides the adsViewBox container and the adLoadingTextView label
        // that the methods below look up by id.
        addView(View.inflate(context, R.layout.my_ad_view, null))
        if (App.isDebugMode() || testMode) {
            // Google's public test banner unit
            adMobAdUnitId = "ca-app-pub-3940256099942544/6300978111"
        }
        val calendar = Calendar.getInstance()
        calendar.add(seconds = -5)
        lastTimeAdLoaded = calendar
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * Converts the view's width to density-independent pixels for an anchored adaptive banner,
     * falling back to the screen width when the view has not been laid out. Example: width 0,
     * screen 1080 px and density 2.75 give ceil(392.7) = 393 dp. The metrics are filled only when
     * App.activityRef is an Activity.
     */
    private fun getAdMobSize(): AdSize {
        var adWidthPixels = this.width.toFloat()
        val activity = App.activityRef as? Activity
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = ceil(adWidthPixels.toDouble() / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.context, adWidth)
    }

    /**
     * Schedules the ten-second fallback, clears all networks and the ad box, then enables the
     * network for key. Any key other than the five named ones, backupKey included, enables the
     * backup web ad.
     */
    fun loadAd(key: String) {
        log("loading $key")
        scheduleFallback()
        resetAds()
        when (key) {
            adMobKey -> {
                setAdMobEnabled()
            }
            inMobiKey -> {
                setInMobiEnabled()
            }
            appodealKey -> {
                setAppodealEnabled()
            }
            ironSourceKey -> {
                setIronSourceEnabled()
            }
            customKey -> {
                setCustomEnabled()
            }
            else -> {
                setBackupEnabled()
            }
        }
    }

    /**
     * Rebuilds chain from the comma list in customAdObject; the order in that string is the
     * fallback order.
     */
    fun parseChain() {
        customAdObject?.let {
            chain.clear()
            chain.addAll(it.chain.split(","))
        }
    }

    /**
     * Pauses whichever network views exist and cancels both handlers, so no queued advance or
     * fallback load fires while paused; the Appodeal banner is not touched here.
     */
    fun pauseAds() {
        inMobiBannerView?.pause()
        App.mainActivity
        adMobView?.pause()
        App.mainActivity?.let { IronSource.onPause(it) }
        customAdWebView?.pause()
        backupAdWebView?.pause()
        handlerToRefresh.removeCallbacksAndMessages(null)
        App.mainActivity?.setAdViewMarginBottom()
        handlerToReloadIfStillNothingAfter10Seconds.removeCallbacksAndMessages(null)
    }

    /**
     * Passing true pauses and hides the whole view. Passing false shows and resumes it only when
     * wantAds is true and hasRemovedFinal is false; otherwise the visibility stays as it was.
     */
    fun setVisible(isVisible: Boolean) {
        if (isVisible) {
            pauseAds()
            visibility = View.GONE
        } else if (wantAds && !hasRemovedFinal) {
            visibility = View.VISIBLE
            resumeAds()
        }
        App.mainActivity?.setAdViewMarginBottom()
    }

    /**
     * Besides blanking the label, this permanently stops resumeAds and refresh through
     * hasRemovedFinal.
     */
    fun clearLoadingLabel() {
        findViewById<TextView>(ViewIds.adLoadingTextView)?.text = ""
        hasRemovedFinal = true
    }

    /**
     * First resumes the one network that looks active, checking Appodeal and IronSource by
     * currentIndex as well as by their views. Then it starts a load of the next key if enough time
     * has passed or nothing has loaded yet, and reschedules the fallback.
     */
    fun resumeAds() {
        if (hasRemovedFinal) {
            return
        }
        if (inMobiBannerView?.visibility == View.VISIBLE) {
            inMobiBannerView?.resume()
        } else if (appodealBannerView?.visibility == View.VISIBLE || (currentIndex < chain.size && currentIndex >= 0 && chain[currentIndex] == appodealKey)) {
            App.mainActivity?.let { Appodeal.show(it, Appodeal.BANNER) }
        } else if (adMobView?.visibility == View.VISIBLE) {
            adMobView?.resume()
        } else if (ironSourceBannerView?.visibility == View.VISIBLE || (currentIndex < chain.size && currentIndex >= 0 && chain[currentIndex] == ironSourceKey)) {
            App.mainActivity?.let { IronSource.onResume(it) }
        } else if (customAdWebView?.visibility == View.VISIBLE) {
            customAdWebView?.resume()
        } else if (backupAdWebView?.visibility == View.VISIBLE) {
            backupAdWebView?.resume()
        }

        val now = Calendar.getInstance()

        // Example: an ad loaded 200 seconds ago gives 200 >= 180, so a load starts; an ad loaded
        // 60 seconds ago with the label hidden causes no reload.
        if (abs(TimeUnit.MILLISECONDS.toSeconds(now.time.time - lastTimeAdLoaded.time.time)) >= minSecondsBetweenLoads
                || findViewById<TextView>(ViewIds.adLoadingTextView)?.visibility == View.VISIBLE) {
            // With a chain of three: currentIndex -1 loads chain[0], 1 loads chain[2], and 2, the
            // last, loads chain[2] again through lastOrNull. An empty chain loads nothing.
            if (currentIndex + 1 < chain.size && currentIndex + 1 >= 0) {
                loadAd(chain[currentIndex + 1])
            } else {
                chain.lastOrNull()?.let { loadAd(it) }
            }
        }

        App.mainActivity?.setAdViewMarginBottom()
        scheduleFallback()
    }

    fun log(message: String) {
        if (App.isDebugMode()) {
        }
    }

    /**
     * Replaces any pending retry with one ten seconds out. If the loading label is still visible
     * then, it loads the key after currentIndex or repeats the last key, the same choice resumeAds
     * makes.
     */
    fun scheduleFallback() {
        handlerToReloadIfStillNothingAfter10Seconds.removeCallbacksAndMessages(null)
        handlerToReloadIfStillNothingAfter10Seconds.postDelayed(object: Runnable {
            override fun run() {
                if (findViewById<TextView>(ViewIds.adLoadingTextView)?.visibility == View.VISIBLE) {
                    if (currentIndex + 1 < chain.size && currentIndex + 1 >= 0) {
                        loadAd(chain[currentIndex + 1])
                    } else {
                        chain.lastOrNull()?.let { loadAd(it) }
                    }
                }
            }
        }, (1000 * 10).toLong())
    }

    /**
     * Disables all six networks, shows the loading label again and removes every other child of
     * adsViewBox, leaving the box holding only the label.
     */
    fun resetAds() {
        setAdMobEnabled(false)
        setInMobiEnabled(false)
        setAppodealEnabled(false)
        setIronSourceEnabled(false)
        setCustomEnabled(false)
        setBackupEnabled(false)
        findViewById<TextView>(ViewIds.adLoadingTextView)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(ViewIds.adsViewBox)?.apply {
            children.forEach {
                if (it.id != R.id.adLoadingTextView) {
                    removeView(it)
                }
            }
        }
        App.mainActivity?.setAdViewMarginBottom()
    }

    /**
     * Called on a network's success. It clears lastIndexToFail and hides the label, which also
     * stops scheduleFallback and resumeAds from treating the slot as still loading.
     */
    fun hideLoading() {
        lastIndexToFail = null
        findViewById<TextView>(ViewIds.adLoadingTextView)?.visibility = View.GONE
        App.mainActivity?.setAdViewMarginBottom()
    }

    /**
     * Restarts from the first network after re-reading the config from Prefs. When wantAds is
     * false, it clears every network and hides the view instead.
     */
    fun refresh() {
        if (hasRemovedFinal) {
            return
        }
        if (wantAds) {
            resetAds()
            visibility = View.VISIBLE
            loadCustomAdObject()
            // The chain starts again from its first network.
            chain.firstOrNull()?.let { loadAd(it) }
        } else {
            resetAds()
            visibility = View.GONE
        }
        App.mainActivity?.setAdViewMarginBottom()
    }

    /**
     * Called on failure, click or dismissal. It clears all networks, then after 10000 / chain.size
     * ms loads the next key, or the last key again when the failed one is last. Example: with 4
     * networks, a failure at index 1 loads chain[2] after 2500 ms, and an index of -1 from an
     * absent key loads chain[0]. Nothing is posted while the player is minimized, leaving only a
     * pending fallback to move on.
     */
    fun advanceFrom(indexOfFailedAd: Int) {
        resetAds()
        lastIndexToFail = indexOfFailedAd
        val key = if (indexOfFailedAd == (chain.size - 1)) chain.last() else chain[indexOfFailedAd + 1]
        handlerToRefresh.removeCallbacksAndMessages(null)
        App.mainActivity?.let { mainActivity ->
            if (!mainActivity.isPlayerMinimized()) {
                val ms = 10000 / chain.size
                handlerToRefresh.postDelayed(object: Runnable {
                    override fun run() {
                        loadAd(key)
                    }
                }, ms.toLong())
            }
        }
    }

    /**
     * Copies the view references first because resetAds nulls the fields, then destroys the
     * copies; Appodeal's view is only dropped.
     */
    fun destroyAds() {
        val inMobiToDestroy = inMobiBannerView
        val adMobToDestroy = adMobView
        val customToDestroy = customAdWebView
        val backupToDestroy = backupAdWebView
        resetAds()
        inMobiToDestroy?.destroy()
        appodealBannerView = null
        adMobToDestroy?.destroy()
        IronSource.destroyBanner(ironSourceBannerView)
        customToDestroy?.destroy()
        backupToDestroy?.destroy()
    }

    /**
     * Reveals the view for key and disables the other five, which also removes their views from
     * adsViewBox; an unknown key clears everything.
     */
    fun showAdView(key: String) {
        when (key) {
            adMobKey -> {
                adMobView?.visibility = View.VISIBLE
                setInMobiEnabled(false)
                setAppodealEnabled(false)
                setIronSourceEnabled(false)
                setCustomEnabled(false)
                setBackupEnabled(false)
            }
            inMobiKey -> {
                inMobiBannerView?.visibility = View.VISIBLE
                setAppodealEnabled(false)
                setIronSourceEnabled(false)
                setAdMobEnabled(false)
                setCustomEnabled(false)
                setBackupEnabled(false)
            }
            appodealKey -> {
                appodealBannerView?.visibility = View.VISIBLE
                setIronSourceEnabled(false)
                setInMobiEnabled(false)
                setAdMobEnabled(false)
                setCustomEnabled(false)
                setBackupEnabled(false)
            }
            ironSourceKey -> {
                ironSourceBannerView?.visibility = View.VISIBLE
                setAppodealEnabled(false)
                setInMobiEnabled(false)
                setAdMobEnabled(false)
                setCustomEnabled(false)
                setBackupEnabled(false)
            }
            customKey -> {
                customAdWebView?.visibility = View.VISIBLE
                setInMobiEnabled(false)
                setAppodealEnabled(false)
                setIronSourceEnabled(false)
                setAdMobEnabled(false)
                setBackupEnabled(false)
            }
            backupKey -> {
                backupAdWebView?.visibility = View.VISIBLE
                setInMobiEnabled(false)
                setAppodealEnabled(false)
                setIronSourceEnabled(false)
                setAdMobEnabled(false)
                setCustomEnabled(false)
            }
            else -> {
                resetAds()
            }
        }
    }

    /**
     * Counts failures in Prefs key "notaf302". Values up to 2,000,000,000 are incremented, so the
     * count reaches 2,000,000,001 and the next call sets it back to 2,000,000,000, staying below
     * Int.MAX_VALUE.
     */
    fun incrementFailCount() {
        var numberAf302 = Prefs.getInt(App.AppContext, "notaf302", 0)
        if (numberAf302 <= 2000000000) {
            ++numberAf302
        } else {
            numberAf302 = 2000000000
        }
        Prefs.put(App.AppContext, "notaf302", numberAf302)
    }

    /**
     * Restarts the resumeAds load clock and counts successes in "notal302", capped the same way as
     * incrementFailCount.
     */
    fun recordAdLoaded() {
        lastTimeAdLoaded = Calendar.getInstance()
        var numberAl302 = Prefs.getInt(App.AppContext, "notal302", 0)
        if (numberAl302 <= 2000000000) {
            ++numberAl302
        } else {
            numberAl302 = 2000000000
        }
        Prefs.put(App.AppContext, "notal302", numberAl302)
    }

    /**
     * An empty stored string keeps the previous customAdObject; chain is rebuilt from whichever
     * object is current.
     */
    fun loadCustomAdObject() {
        val customAdString = Prefs.getString(App.AppContext, "ad", "")
        if (customAdString.isNotEmpty()) {
            customAdObject = JsonMapper.fromJson(customAdString, CustomAdObject()) as CustomAdObject
        }
        parseChain()
    }

    /**
     * With true, any existing AdMob view is replaced by a new one, content is restricted to PG,
     * MobileAds is initialized, and the ad loads with currentIndex set to AdMob's chain position.
     * With false, the view is paused and removed. Clicks and closes advance the chain like
     * failures, but only a failure is counted.
     */
    fun setAdMobEnabled(value: Boolean = true) {
        if (value) {
            setAdMobEnabled(false)
            MobileAds.setRequestConfiguration( MobileAds.getRequestConfiguration()
                    .toBuilder().setMaxAdContentRating( RequestConfiguration.MAX_AD_CONTENT_RATING_PG )
                    .build() )
            MobileAds.initialize(App.AppContext, AdInitListener)
            adMobView = AdView(context).apply {
                id = R.id.adMobBannerAd
                // INVISIBLE keeps the banner laid out but hidden until onAdLoaded calls
                // showAdView.
                visibility = View.INVISIBLE
            }
            findViewById<RelativeLayout>(ViewIds.adsViewBox)?.addView(adMobView)
            adMobView?.adUnitId = adMobAdUnitId
            // The view was just added, so its width may still be 0, in which case getAdMobSize
            // uses the screen width.
            adMobView?.setAdSize(getAdMobSize())
            adMobView?.adListener = object: AdListener() {
                override fun onAdClicked() {
                    advanceFrom(chain.indexOf(adMobKey))
                    log("adMobView onAdClicked")
                }

                override fun onAdClosed() {
                    advanceFrom(chain.indexOf(adMobKey))
                    log("adMobView onAdClosed")
                }

                override fun onAdFailedToLoad(p0: Int) {
                    incrementFailCount()
                    advanceFrom(chain.indexOf(adMobKey))
                    log("adMobView onAdFailedToLoad ${p0.toString()}")
                }

                override fun onAdLoaded() {
                    recordAdLoaded()
                    hideLoading()
                    showAdView(adMobKey)
                    log("adMobView onAdLoaded")
                }

                override fun onAdOpened() {
                }

                override fun onAdLeftApplication() {
                }
            }
            currentIndex = chain.indexOf(adMobKey)
            adMobView?.loadAd( AdRequest.Builder().build() )
            adMobView?.resume()
        } else {
            adMobView?.pause()
            adMobView = null
            findViewById<RelativeLayout>(ViewIds.adsViewBox)?.apply {
                children.forEach {
                    if (it.id == R.id.adMobBannerAd) {
                        removeView(it)
                    }
                }
            }
        }
    }

    /**
     * Does nothing, whether enabling or disabling, unless App.mainActivity is set. Enabling
     * installs a new banner view, registers its id with Appodeal, initializes the SDK for banners
     * and shows it. Both onBannerLoaded and onBannerShown count as a success, so one ad can call
     * recordAdLoaded twice.
     */
    fun setAppodealEnabled(value: Boolean = true) {
        App.mainActivity?.let { activity ->
            if (value) {
                setAppodealEnabled(false)
                appodealBannerView = Appodeal.getBannerView(activity)
                appodealBannerView?.id = R.id.appodealBannerAd
                appodealBannerView?.visibility = View.INVISIBLE
                val adParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                findViewById<RelativeLayout>(ViewIds.adsViewBox)?.addView(appodealBannerView!!, adParams)
                Appodeal.setBannerViewId(R.id.appodealBannerAd)
                if (App.isDebugMode() || testMode) {
                    Appodeal.setTesting(true)
                    Appodeal.setLogLevel(Log.LogLevel.debug)
                }
                Appodeal.disableLocationPermissionCheck()
                Appodeal.disableWriteExternalStoragePermissionCheck()
                currentIndex = chain.indexOf(appodealKey)
                Appodeal.initialize(activity, appodealAppKey, Appodeal.BANNER, false)
                Appodeal.setBannerCallbacks(object : BannerCallbacks {
                    override fun onBannerLoaded(height: Int, isPrecache: Boolean) {
                        recordAdLoaded()
                        hideLoading()
                        showAdView(appodealKey)
                        log("Appodeal onBannerLoaded")
                    }

                    override fun onBannerFailedToLoad() {
                        incrementFailCount()
                        advanceFrom(chain.indexOf(appodealKey))
                        log("Appodeal onBannerFailedToLoad")
                    }

                    override fun onBannerShown() {
                        recordAdLoaded()
                        hideLoading()
                        showAdView(appodealKey)
                        log("Appodeal onBannerShown")
                    }

                    override fun onBannerShowFailed() {
                        incrementFailCount()
                        advanceFrom(chain.indexOf(appodealKey))
                        log("Appodeal onBannerShowFailed")
                    }

                    override fun onBannerClicked() {
                        advanceFrom(chain.indexOf(appodealKey))
                        log("Appodeal onBannerClicked")
                    }

                    // Expiry only logs; the banner is neither replaced nor advanced.
                    override fun onBannerExpired() {
                        log("Appodeal onBannerExpired")
                    }
                })
                Appodeal.show(activity, Appodeal.BANNER_VIEW)
            } else {
                // Callbacks are cleared first so the hidden banner can no longer call advanceFrom
                // or showAdView on this view.
                Appodeal.setBannerCallbacks(null)
                Appodeal.hide(activity, Appodeal.BANNER)
                appodealBannerView = null
                findViewById<RelativeLayout>(ViewIds.adsViewBox)?.apply {
                    children.forEach {
                        if (it.id == R.id.appodealBannerAd) {
                            removeView(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Enabling adds a 50 dp web view and loads customAdObject.backupUrl; with no URL it advances
     * immediately. Here onReset counts as success, onFinish as a counted failure and onUpdate as
     * an uncounted advance.
     */
    fun setBackupEnabled(value: Boolean = true) {
        if (value) {
            setBackupEnabled(false)
            backupAdWebView = AdWebView(context).apply {
                id = R.id.backupBannerAd
                visibility = View.INVISIBLE
            }

            val aParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fiftyDp)
            findViewById<RelativeLayout>(ViewIds.adsViewBox)?.addView(backupAdWebView!!, aParams)
            backupAdWebView?.iCustomAdCallback = object: WebViewCallbacks {
                override fun onUpdate() {
                    advanceFrom(chain.indexOf(backupKey))
                }

                override fun onFinish() {
                    log("adWebView adFailed")
                    incrementFailCount()
                    advanceFrom(chain.indexOf(backupKey))
                }

                override fun onReset() {
                    recordAdLoaded()
                    hideLoading()
                    showAdView(backupKey)
                }
            }
            val backupUrl = customAdObject?.backupUrl
            if (backupUrl.isNullOrEmpty()) {
                advanceFrom(chain.indexOf(backupKey))
            } else {
                // Unlike the SDK networks, the web view is revealed before its page loads, while
                // the loading label stays until onReset.
                showAdView(backupKey)
                currentIndex = chain.indexOf(backupKey)
                backupAdWebView?.loadAd(backupUrl)
                backupAdWebView?.resume()
            }
        } else {
            backupAdWebView?.pause()
            backupAdWebView?.reset()
            backupAdWebView = null
            findViewById<RelativeLayout>(ViewIds.adsViewBox)?.apply {
                children.forEach {
                    if (it.id == R.id.backupBannerAd) {
                        removeView(it)
                    }
                }
            }
        }
    }

    /**
     * Works like setBackupEnabled with customUrl, but loads only when iso3C is empty or its comma
     * list contains WebScriptHelper.getIso3Country(). Example: with "IND,USA", a country of "USA"
     * loads and "FRA" advances. If customUrl is null, nothing loads and nothing advances, so only
     * the fallback moves on.
     */
    fun setCustomEnabled(value: Boolean = true) {
        if (value) {
            setCustomEnabled(false)
            customAdWebView = AdWebView(context).apply {
                id = R.id.customBannerAd
                visibility = View.INVISIBLE
            }

            val aParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fiftyDp)
            findViewById<RelativeLayout>(ViewIds.adsViewBox)?.addView(customAdWebView!!, aParams)
            customAdWebView?.iCustomAdCallback = object: WebViewCallbacks {
                override fun onUpdate() {
                    advanceFrom(chain.indexOf(customKey))
                }

                override fun onFinish() {
                    log("adWebView adFailed")
                    incrementFailCount()
                    advanceFrom(chain.indexOf(customKey))
                }

                override fun onReset() {
                    recordAdLoaded()
                    hideLoading()
                    showAdView(customKey)
                }
            }

            if (customAdObject?.iso3C?.isEmpty() == true) {
                val customUrl = customAdObject?.customUrl
                if (customUrl != null) {
                    showAdView(customKey)
                    currentIndex = chain.indexOf(customKey)
                    customAdWebView?.loadAd(customUrl)
                    customAdWebView?.resume()
                }
            } else {
                if ((customAdObject?.iso3C ?: "").split(",").contains(WebScriptHelper.getIso3Country())) {
                    val customUrl = customAdObject?.customUrl
                    if (customUrl != null) {
                        showAdView(customKey)
                        currentIndex = chain.indexOf(customKey)
                        customAdWebView?.loadAd(customUrl)
                        customAdWebView?.resume()
                    }
                } else {
                    advanceFrom(chain.indexOf(customKey))
                }
            }
        } else {
            customAdWebView?.pause()
            customAdWebView?.reset()
            customAdWebView = null
            findViewById<RelativeLayout>(ViewIds.adsViewBox)?.apply {
                children.forEach {
                    if (it.id == R.id.customBannerAd) {
                        removeView(it)
                    }
                }
            }
        }
    }

    /**
     * The banner is built only inside the runnable, which InMobiInitListener runs on the UI thread
     * after a successful InMobiSdk.init. Init is called on every enable, with the consent object
     * built below. currentIndex changes only when that runnable runs, and after a failed init no
     * banner appears until the fallback fires.
     */
    fun setInMobiEnabled(value: Boolean = true) {
        if (value) {
            setInMobiEnabled(false)
            val runnable = object : Runnable {
                override fun run() {
                    inMobiBannerView = InMobiBanner(context, timestamp)
                    inMobiBannerView?.id = R.id.inMobiBannerAd
                    inMobiBannerView?.visibility = View.INVISIBLE
                    val iParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fiftyDp)
                    findViewById<RelativeLayout>(ViewIds.adsViewBox)?.addView(inMobiBannerView!!, iParams)
                    inMobiBannerView?.setListener(object: BannerAdEventListener() {
                        override fun onAdDismissed(p0: InMobiBanner) {
                            super.onAdDismissed(p0)
                            advanceFrom(chain.indexOf(inMobiKey))
                            log("inMobiBanner onAdDismissed")
                        }

                        override fun onAdClicked(p0: InMobiBanner, p1: MutableMap<Any, Any>?) {
                            super.onAdClicked(p0, p1)
                            advanceFrom(chain.indexOf(inMobiKey))
                            log("inMobiBanner onAdClicked")
                        }

                        override fun onAdLoadFailed(p0: InMobiBanner, p1: InMobiAdRequestStatus) {
                            super.onAdLoadFailed(p0, p1)
                            incrementFailCount()
                            advanceFrom(chain.indexOf(inMobiKey))
                            log("inMobiBanner onAdLoadFailed ${p1.message} ${p1.statusCode}")
                        }

                        override fun onAdLoadSucceeded(p0: InMobiBanner, p1: AdMetaInfo) {
                            super.onAdLoadSucceeded(p0, p1)
                            recordAdLoaded()
                            hideLoading()
                            showAdView(inMobiKey)
                            log("inMobiBanner onAdLoadSucceeded")
                        }
                    })

                    currentIndex = chain.indexOf(inMobiKey)
                    inMobiBannerView?.load()
                    inMobiBannerView?.resume()
                }
            }
            val consentObject = JSONObject()
            try {
                consentObject.put("gdpr_consent_available", true)
                consentObject.put("gdpr", "0")
                consentObject.put("gdpr_consent", "0")
            } catch (e: JSONException) {
            }
            InMobiSdk.init(context, inMobiAppId, consentObject, InMobiInitListener(runnable))
        } else {
            // Disabling pauses and removes the banner without destroying it; destroyAds does that.
            inMobiBannerView?.pause()
            inMobiBannerView = null
            findViewById<RelativeLayout>(ViewIds.adsViewBox)?.apply {
                children.forEach {
                    if (it.id == R.id.inMobiBannerAd) {
                        removeView(it)
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless App.mainActivity is set. Enabling initializes IronSource for banners,
     * creates and adds a banner, sets currentIndex before registering the listener, then loads and
     * resumes; in debug mode it also runs the SDK's integration check.
     */
    fun setIronSourceEnabled(value: Boolean = true) {
        App.mainActivity?.let { activity ->
            if (value) {
                setIronSourceEnabled(false)
                IronSource.init(activity, ironSourceAppKey, IronSource.AD_UNIT.BANNER)
                ironSourceBannerView = IronSource.createBanner(activity, ISBannerSize.BANNER)
                ironSourceBannerView?.id = R.id.ironSourceBannerAd
                ironSourceBannerView?.visibility = View.INVISIBLE
                val iParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                findViewById<RelativeLayout>(ViewIds.adsViewBox)?.addView(ironSourceBannerView!!, iParams)

                currentIndex = chain.indexOf(ironSourceKey)
                ironSourceBannerView?.setBannerListener(object: BannerListener {
                    override fun onBannerAdLoaded() {
                        recordAdLoaded()
                        hideLoading()
                        showAdView(ironSourceKey)
                        log("IronSource onBannerAdLoaded")
                    }

                    override fun onBannerAdLoadFailed(p0: IronSourceError?) {
                        incrementFailCount()
                        advanceFrom(chain.indexOf(ironSourceKey))
                        log("IronSource onBannerAdLoadFailed")
                    }

                    override fun onBannerAdClicked() {
                        advanceFrom(chain.indexOf(ironSourceKey))
                        log("IronSource onBannerAdClicked")
                    }

                    override fun onBannerAdScreenDismissed() {
                        advanceFrom(chain.indexOf(ironSourceKey))
                        log("IronSource onBannerAdScreenDismissed")
                    }

                    override fun onBannerAdScreenPresented() {
                    }

                    override fun onBannerAdLeftApplication() {
                    }

                })

                IronSource.loadBanner(ironSourceBannerView)
                IronSource.onResume(activity)

                if (App.isDebugMode()) {
                    IntegrationHelper.validateIntegration(activity)
                }

            } else {
                // The listener is cleared before the banner is destroyed so late callbacks no
                // longer advance the chain.
                ironSourceBannerView?.setBannerListener(null)
                IronSource.onPause(activity)
                ironSourceBannerView?.let { IronSource.destroyBanner(it) }
                ironSourceBannerView = null
                findViewById<RelativeLayout>(ViewIds.adsViewBox)?.apply {
                    children.forEach {
                        if (it.id == R.id.ironSourceBannerAd) {
                            removeView(it)
                        }
                    }
                }
            }
        }
    }

}
