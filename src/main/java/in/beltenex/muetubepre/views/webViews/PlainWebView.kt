/*
 * Hosts a JavaScript-enabled web page that can call back into the app through a bridge named
 * AndroidPlain and can trigger file downloads. Page navigation flows through ViewClient and
 * ChromeClient, which inject the user-info script repeatedly and push the current URL and title to
 * iWebViewActivity. Downloads go from onDownloadStart to enqueueDownload on the fetch instance,
 * and the listener added by registerFetchListener moves finished audio or video into the media
 * store. pageOrigin is fed by loadUrl and onPageStarted and gates several bridge calls. Every
 * bridge call that touches the UI or injects script is posted to the main-thread handler.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.views.webViews.WebViewCallbacks
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.VideoRepository
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

/**
 * A WebView for plain pages, built only from XML because the constructor takes a non-null
 * AttributeSet.
 */
class PlainWebView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet) :
	NestedScrollWebView(context, attrs), DownloadListener {
	/**
	 * Gets told which URL the app opened and which page started loading, and decides through
	 * isTrusted whether the guarded bridge methods may run.
	 */
	private val pageOrigin = PageOrigin()

	/** Notes the page that the app opens here, for the bridge's [PageOrigin] check. */
	override fun loadUrl(url: String) {
		// pageOrigin must learn of the URL before loading begins, so onPageStarted and any bridge
		// call already see it.
		pageOrigin.opened(url)
		super.loadUrl(url)
	}

	/**
	 * Receives URL, title and close requests; while it is null those updates are dropped.
	 */
	var iWebViewActivity: WebViewCallbacks? = null
	/**
	 * The bridge runs on a WebView background thread, so it posts UI work and script evaluation
	 * through this main-looper handler.
	 */
	internal var javaScriptCallBackHandler: Handler = Handler(Looper.getMainLooper())
	/**
	 * When true, the title shown is the page's domain rather than its document title.
	 */
	var shouldMakeDomainAsTitle = false
	var secondarySearchBrowser = false
	/**
	 * Kept so destroy can remove the same listener object it added.
	 */
	private var fetchListener: FetchListener? = null


	/**
	 * Runs once from init, before EventBus registration, and sets up the clients, settings, bridge
	 * and download handling.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private fun initWebView() {

        isNestedScrollingEnabled = true

		webViewClient = ViewClient()
		webChromeClient = ChromeClient()

		// Enable Safe Browsing (API 26+)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			settings.safeBrowsingEnabled = true
		}

		// Clearing the cache and using LOAD_NO_CACHE makes every page and resource come from the
		// network.
		clearCache(true)
		settings.cacheMode = WebSettings.LOAD_NO_CACHE
		isScrollContainer = true

		settings.apply {
			loadsImagesAutomatically = true
			domStorageEnabled = true  // Enable DOM storage
			javaScriptEnabled = true  // Enable JavaScript
			builtInZoomControls = true
			displayZoomControls = false
			useWideViewPort = true
			mediaPlaybackRequiresUserGesture = false

		}

        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
		// With useWideViewPort on, this tiny initial scale makes the page open zoomed out to its
		// full width.
		setInitialScale(1)


		// Hardware layering is on unless this preference is stored as false; an unset preference
		// counts as true.
		if ("eha8y2".toSharedPrefBoolean(true))
			setLayerType(View.LAYER_TYPE_HARDWARE, null)


		// Pages reach JavascriptBridge as window.AndroidPlain.
		addJavascriptInterface(JavascriptBridge(), "AndroidPlain")


		setDownloadListener(this)
		// Each instance adds its own listener here; destroy removes it again.
		registerFetchListener()
	}


	init {
		attrs.let {
			val a = context.obtainStyledAttributes(it, R.styleable.PlainWebView, 0, 0)
			try {
                // Index 0 of R.styleable.PlainWebView sets secondarySearchBrowser and index 1 sets
                // shouldMakeDomainAsTitle; both default to false.
                shouldMakeDomainAsTitle = a.getBoolean(1, false)
				secondarySearchBrowser = a.getBoolean(0, false)


			} finally {
				a.recycle()
			}
		}

		initWebView()
		// Registered so that a ReservedEvent can tear this view down through onEvent.
		EventBus.getDefault().register(this)


	}

	/**
	 * Besides destroying the WebView, it drops the EventBus registration and the fetch listener,
	 * so this instance gets no more events or download callbacks.
	 */
	override fun destroy() {
		super.destroy()
		loadUrl(App.AppContext.getString(R.string.blank_url))
		EventBus.getDefault().unregister(this)
		fetchListener?.let { App.getFetchInstance()?.removeListener(it) }
		fetchListener = null
	}


	inner class ViewClient : WebViewClient() {

		init {
			ByteArrayInputStream("".toByteArray())
		}

		/**
		 * Reports URLs that change without a full page load, such as history updates, to the host.
		 */
		override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
			super.doUpdateVisitedHistory(view, url, isReload)
			url?.let { iWebViewActivity?.setUrl(it) }
		}

		/**
		 * The title is set once more here: it is the domain when shouldMakeDomainAsTitle is on,
		 * otherwise the WebView's current title.
		 */
		override fun onPageFinished(view: WebView?, url: String?) {
			super.onPageFinished(view, url)

			runJavascript(WebScriptHelper.buildUserInfoScript())

			if (shouldMakeDomainAsTitle) {
				url?.let {
					val domain = WebScriptHelper.extractDomain(it)
					iWebViewActivity?.showTitle(domain)
				}
			} else {
				view?.title?.let { iWebViewActivity?.showTitle(it) }
			}
			url?.let { iWebViewActivity?.setUrl(it) }
		}

		/**
		 * pageOrigin is updated before the user-info script runs, and the domain title shows right
		 * away instead of waiting for the load to finish.
		 */
		override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
			super.onPageStarted(view, url, favicon)
			pageOrigin.started(url)
			runJavascript(WebScriptHelper.buildUserInfoScript())

			url?.let {
				iWebViewActivity?.setUrl(it)
				if (shouldMakeDomainAsTitle) {
					val domain = WebScriptHelper.extractDomain(it)
					iWebViewActivity?.showTitle(domain)
				}
			}
		}


		override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
			return if (App.adFilterEnabled && !App.adFilter.isNullOrEmpty()) {
				val adFilters = App.adFilter.split(",")
				if (adFilters.any { request?.url.toString().contains(it) })
					return WebScriptHelper.createTextResponse(AppConfig.emptyStream)
				super.shouldInterceptRequest(view, request)
			} else {
				super.shouldInterceptRequest(view, request)
			}

		}
	}

	inner class ChromeClient : WebChromeClient() {

		/**
		 * Runs the user-info script at each progress step, as well as at page start and finish, so
		 * the page keeps receiving it while it loads.
		 */
		override fun onProgressChanged(view: WebView?, newProgress: Int) {
			super.onProgressChanged(view, newProgress)
			runJavascript(WebScriptHelper.buildUserInfoScript())

		}


		/**
		 * Only the secondary search browser passes its favicon to the main activity's search tab.
		 */
		override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
			super.onReceivedIcon(view, icon)

			if (secondarySearchBrowser)
				App.mainActivity?.setSearchTabBitmap(icon, false)

		}

		/**
		 * Document titles pass through only when domain titles are off, so they cannot overwrite
		 * the domain.
		 */
		override fun onReceivedTitle(view: WebView?, title: String?) {
			super.onReceivedTitle(view, title)

			if (!shouldMakeDomainAsTitle)
				title?.let { iWebViewActivity?.showTitle(it) }

		}

	}


	/**
	 * Queues a download to fullPath at high priority on any network type. If there is no fetch
	 * instance nothing is queued, and in that case no message is shown.
	 */
	fun enqueueDownload(url: String, fullPath: String) {
		val request = Request(url, fullPath)
		request.priority = Priority.HIGH
		request.networkType = NetworkType.ALL
		val fetchInstance = App.getFetchInstance()


		// Success needs no action here; progress and completion are handled by the registered
		// FetchListener, and an error is shown only in debug mode.
		fetchInstance?.enqueue(request, { }, {
			if (App.isDebugMode())
				FunctionHelper.showToastAndLog("download error")
		})
	}

	fun runJavascript(javascript: String) {
		evaluateJavascript(javascript, null)
	}


	/**
	 * Builds the single listener this view keeps in fetchListener. Of its callbacks, only
	 * onStarted shows a message outside debug mode, and only onCompleted does further work.
	 */
	fun registerFetchListener() {
		val fetchListener = object : FetchListener {
			override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, i: Int) {

				val downloadStarted = App.getLanguageContext().getString(R.string.download_started)
				FunctionHelper.showToastAndLog(downloadStarted)

			}

			override fun onError(download: Download, error: com.tonyodev.fetch2.Error, throwable: Throwable?) {
				if (App.isDebugMode())
					FunctionHelper.showToastAndLog("download onError 158")
			}

			override fun onProgress(
				download: Download,
				etaInMilliSeconds: Long,
				downloadedBytesPerSecond: Long
			) {
				if (App.isDebugMode())
					FunctionHelper.showToastAndLog("download downloadedBytesPerSecond $downloadedBytesPerSecond")
			}

			override fun onCompleted(download: Download) {
				if (App.isDebugMode())
					FunctionHelper.showToastAndLog("download onCompleted")

				val fileUri = Uri.fromFile(File(download.file))

				// The extension is read from the saved file's URI and mapped to a MIME type. For
				// example, song.mp3 gives audio/mpeg, while an unknown extension gives null, and
				// such a file stays where it was saved.
				val fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
				val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)

				// Audio files are moved into the media store on an IO coroutine, and a
				// notification appears only when the move returns a URI.
				if (mimeType?.startsWith("audio/") == true) {
					CoroutineScope(Dispatchers.IO).launch {

						val mediaFileRenamer = VideoRepository(App.AppContext)
						val uri = mediaFileRenamer.moveToMediaStore(File(download.file))

						uri?.let {
							FunctionHelper.showDownloadNotification(it, false)
						}
					}
				}

				// Video files take the same route through the video variant of the move.
				if (mimeType?.startsWith("video/") == true) {
					CoroutineScope(Dispatchers.IO).launch {
						val mediaFileRenamer = VideoRepository(App.AppContext)
						val uri = mediaFileRenamer.moveToMediaStoreVideo(File(download.file)) // Video file path

						uri?.let {
							FunctionHelper.showDownloadNotification(it, false)
						}
					}
				}


			}

			override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
				if (App.isDebugMode())
					FunctionHelper.showToastAndLog("download onQueued")
			}

			override fun onDownloadBlockUpdated(
				download: Download,
				downloadBlock: DownloadBlock,
				i: Int
			) {
				// do nothing
			}

			override fun onAdded(download: Download) {
				// do nothing
			}

			override fun onCancelled(download: Download) {
				// do nothing
			}

			override fun onDeleted(download: Download) {
				// do nothing
			}

			override fun onPaused(download: Download) {
				// do nothing
			}

			override fun onRemoved(download: Download) {
				// do nothing
			}

			override fun onResumed(download: Download) {
				// do nothing
			}

		}
		this.fetchListener = fetchListener
		App.getFetchInstance()?.addListener(fetchListener)
	}




	/**
	 * Called by the WebView for content it cannot display itself; the file is saved under the
	 * app's private files directory.
	 */
	@SuppressLint("SdCardPath")
	override fun onDownloadStart(
		url: String?,
		userAgent: String?,
		contentDisposition: String?,
		mimetype: String?,
		contentLength: Long
	) {


		// Without storage permission the download is dropped and a permission request is made; it
		// is not retried once permission is granted.
		if (!FunctionHelper.hasStoragePermission()) {
			App.mainActivity?.checkStoragePermissions()
			return
		}


		// The name is guessed from the URL, Content-Disposition and MIME type, then sanitized
		// before it becomes part of a path.
		var fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)

		fileName = StringUtils.sanitizeFileName(fileName)

		// Files go to filesDir/Download, a folder that is created first if it is missing.
		val downloadDir = App.AppContext.filesDir.path + File.separator + Environment.DIRECTORY_DOWNLOADS


		val fileDown = File(downloadDir)
		if (!fileDown.exists())
			fileDown.mkdirs()

		// A null URL still creates the folder but queues nothing.
		if (url != null) {
			enqueueDownload(url, downloadDir + File.separator + fileName)
		}
	}


	/**
	 * Runs on the main thread because destroy must run on the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: ReservedEvent) {
		destroy()
	}

	/**
	 * Whatever visibility is passed in, the WebView is told it is visible.
	 */
	override fun onWindowVisibilityChanged(visibility: Int) {
		// Always report the window as visible
		super.onWindowVisibilityChanged(View.VISIBLE)
	}


	/**
	 * Methods exposed to page script. Those that start with an isTrusted check return without
	 * effect unless pageOrigin trusts the page; the others run for any page.
	 */
	private inner class JavascriptBridge {

		@JavascriptInterface
		fun playVideo(videoIdToOpen: String, params: Boolean) {
			// Each call posts its work to the main handler and returns to the page at once, so no
			// result comes back except through later callbacks.
			javaScriptCallBackHandler.post {

				App.mainActivity?.playVideoById(videoId = videoIdToOpen, playInMuse = params)


			}
		}

		@JavascriptInterface
		fun openURLInExternalBrowser(urlToOpen: String) {
			javaScriptCallBackHandler.post {
				FunctionHelper.openUrlInBrowser(urlToOpen)
			}
		}

		@JavascriptInterface
		fun openURLInMainPlayer(linkToOpen: String) {
			javaScriptCallBackHandler.post {
				App.mainActivity?.openLinkInMainWebView(linkToOpen)
			}
		}

		@JavascriptInterface
		fun openURLInApp(urlToOpen: String) {
			javaScriptCallBackHandler.post {
				FunctionHelper.openInWebView(urlToOpen)
			}
		}

		@JavascriptInterface
		fun shareLink(linkToShare: String) {
			javaScriptCallBackHandler.post {
				App.mainActivity?.shareUrl(linkToShare)
			}
		}

		@JavascriptInterface
		fun showCustomMessage(
			popUpId: String,
			title: String,
			message: String,
			subMessage: String,
			buttonNoCancelText: String,
			buttonYesOkText: String,
			isFullScreen: Boolean,
			iso3C: String,
			iso3L: String,
			atPercentW: Int,
			atPercentH: Int
		) {
			javaScriptCallBackHandler.post {
				// isFullScreen is passed on as the dialog's cancelable flag.
				FunctionHelper.showCustomMessage(popUpId = popUpId, title = title, message = message, subMessage = subMessage, buttonNoCancelText = buttonNoCancelText, buttonYesOkText = buttonYesOkText, cancelable = isFullScreen, iso3C = iso3C, iso3L = iso3L)
			}
		}

		@JavascriptInterface
		fun updateApp() {
			javaScriptCallBackHandler.post {
				FunctionHelper.openUpdatePage()
			}
		}


		/**
		 * The preference is read on the bridge thread, and the result is passed to the page's
		 * methodName function, for example save(true); with a boolean placed in the script as is.
		 */
		@JavascriptInterface
		fun gAPB(key: String, defaultValue: Boolean, methodName: String) {
			if (!pageOrigin.isTrusted()) return
			val value = Prefs.getBoolean(App.AppContext, key, defaultValue)
			javaScriptCallBackHandler.post {
				runJavascript("$methodName($value);")
			}
		}

		@JavascriptInterface
		fun gAPS(key: String, defaultValue: String, methodName: String) {
			if (!pageOrigin.isTrusted()) return
			val value = Prefs.getString(App.AppContext, key, defaultValue)
			javaScriptCallBackHandler.post {
				// JSONObject.quote turns the text into a quoted, escaped literal, so a value such
				// as a"b reaches the page as "a\"b".
				runJavascript("$methodName(${JSONObject.quote(value)});")
			}
		}

		@JavascriptInterface
		fun gAPI(key: String, defaultValue: Int, methodName: String) {
			if (!pageOrigin.isTrusted()) return
			val value = Prefs.getInt(App.AppContext, key, defaultValue)
			javaScriptCallBackHandler.post {
				runJavascript("$methodName($value);")
			}
		}

		@JavascriptInterface
		fun gAPL(key: String, defaultValue: Long, methodName: String) {
			if (!pageOrigin.isTrusted()) return
			val value = Prefs.getLong(App.AppContext, key, defaultValue)
			javaScriptCallBackHandler.post {
				runJavascript("$methodName($value);")
			}
		}


		@JavascriptInterface
		fun pAPB(key: String, value: Boolean) {
			if (!pageOrigin.isTrusted()) return
			javaScriptCallBackHandler.post {
				Prefs.put(App.AppContext, key, value)
			}
		}

		@JavascriptInterface
		fun pAPS(key: String, value: String, append: Boolean) {
			if (!pageOrigin.isTrusted()) return
			javaScriptCallBackHandler.post {
				// With append, the new value is joined to the stored one by a space, for example
				// "x" plus "y" gives "x y". An unset key starts from "", so the result then begins
				// with a space.
				val finalValue = if (append) {
					val currentValue = Prefs.getString(App.AppContext, key, "")
					"$currentValue $value"
				} else {
					value
				}
				Prefs.put(App.AppContext, key, finalValue)
			}
		}


		@JavascriptInterface
		fun pAPI(key: String, value: Int) {
			if (!pageOrigin.isTrusted()) return
			javaScriptCallBackHandler.post {
				Prefs.put(App.AppContext, key, value)
			}
		}

		@JavascriptInterface
		fun pAPL(key: String, value: Long) {
			if (!pageOrigin.isTrusted()) return
			javaScriptCallBackHandler.post {
				Prefs.put(App.AppContext, key, value)
			}
		}

		@JavascriptInterface
		fun minimiseApp() {

			javaScriptCallBackHandler.post {
				App.mainActivity?.sendToBack()
			}
		}

		@JavascriptInterface
		fun finishActivity() {

			javaScriptCallBackHandler.post {
				iWebViewActivity?.close()
			}
		}

		@JavascriptInterface
		fun exitApp() {
			if (!pageOrigin.isTrusted()) return

			javaScriptCallBackHandler.post {
				FunctionHelper.closeActivityTask()
			}
		}

		@JavascriptInterface
		fun longClickVideoToApp(videoTitle: String, videoId: String) {

			javaScriptCallBackHandler.post {
				App.mainActivity?.openLongPressVideoMenu(
					videoId = videoId,
					title = videoTitle,
					isPlaylist = false
				)
			}
		}

		@JavascriptInterface
		fun longClickPlaylistToApp(playlistTitle: String, playlistId: String) {

			javaScriptCallBackHandler.post {
				App.mainActivity?.showPlaylistSheet(
					link = playlistId,
					title = playlistTitle
				)
			}
		}

		@JavascriptInterface
		fun openURLInSideMenu(urlToOpen: String) {

			javaScriptCallBackHandler.post {
				App.mainActivity?.loadLyricsUrl(url = urlToOpen)
			}
		}

		@JavascriptInterface
		fun openURLInSearchView(linkToOpen: String) {

			javaScriptCallBackHandler.post {
				// A valid URL is loaded as a page; anything else, such as "cats", is sent as a
				// search query. Either way the search tab opens afterwards.
				if (URLUtil.isValidUrl(linkToOpen)) {
					App.mainActivity?.loadSearchUrl(url = linkToOpen)
				} else
					App.mainActivity?.loadSearchQuery(url = linkToOpen)

				App.mainActivity?.openMainSearchTab()

			}
		}

		@JavascriptInterface
		fun copyToAppClipboard(urlToCopy: String) {

			javaScriptCallBackHandler.post {
				FunctionHelper.copyToClipboard(urlToCopy)

				FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.copied_to_clipboard))
			}
		}

		@JavascriptInterface
		fun sendEmail(recipient: String, subject: String, message: String) {
			if (!pageOrigin.isTrusted()) return

			javaScriptCallBackHandler.post {
				FunctionHelper.sendEmail(
					recipient = recipient,
					subject = subject,
					message = message
				)
			}
		}

		/**
		 * The package check runs on the bridge thread, and the result always goes to the page's
		 * handleDoesPackageExist function.
		 */
		@JavascriptInterface
		fun getDoesPackageExist(target: String) {


			val r = FunctionHelper.isPackageInstalled(
				target
			)

			javaScriptCallBackHandler.post {
				runJavascript("handleDoesPackageExist($r);")
			}
		}


		@JavascriptInterface
		fun openAppDeepLink(
			link: String,
			packageToOpen: String
		) {
			if (!pageOrigin.isTrusted()) return

			javaScriptCallBackHandler.post {
				FunctionHelper.openLinkInPackage(
					link,
					packageToOpen
				)
			}
		}

		@JavascriptInterface
		fun restartApp(titleToSet: String, messageToSet: String) {
			if (!pageOrigin.isTrusted()) return

			javaScriptCallBackHandler.post {
				App.mainActivity?.restartAppWithTitleMessage(
					tit = titleToSet,
					mess = messageToSet
				)
			}
		}

		@JavascriptInterface
		fun showToast(toastToShow: String) {

			javaScriptCallBackHandler.post {
				FunctionHelper.showToastAndLog(toastToShow)
			}
		}


		@JavascriptInterface
		fun addVideoToQueue(videoId: String, videoTitle: String, play: Boolean) {

			javaScriptCallBackHandler.post {

				App.mainActivity?.addNewQueueVideoId(
					videoIdId = videoId, titl = videoTitle
				)


				if (play) {
					App.mainActivity?.setPlaybackFlags(false, true)
				}
			}
		}

		@JavascriptInterface
		fun doAdUnlockCheck(stringToCheck: String) {

			javaScriptCallBackHandler.post {
				FunctionHelper.handleSpecialLink(stringToCheck)

			}
		}

		@JavascriptInterface
		fun setTheAlpha(value: Int) {

			javaScriptCallBackHandler.post {
				// The value is read as a percentage, so 50 sets an alpha of 0.5 and 100 makes the
				// view fully opaque.
				alpha = value.toFloat() / 100
			}
		}

	}
}
