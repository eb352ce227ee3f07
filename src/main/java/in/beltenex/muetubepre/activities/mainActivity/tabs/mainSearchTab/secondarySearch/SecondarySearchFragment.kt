/*
 * Hosts a web view with an editable address field and loads the URL stored under the
 * secondarySearchBrowserURL preference when the view is created. The field's keyboard actions and
 * the search button both run navigateToInput. That method either loads the text as an address or
 * fills the stored search URL template with the encoded text. The fragment registers itself as the
 * web view's callback, so setUrl writes into the field and showTitle forwards titles to the main
 * activity. The search button shows only while the field has focus.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab.secondarySearch

import android.os.Bundle
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.views.webViews.WebViewCallbacks
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.webViews.PlainWebView

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class SecondarySearchFragment : Fragment(), WebViewCallbacks {
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_secondary_search_view, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Registering before the first load lets the web view call setUrl and showTitle on this
		// fragment from the start.
		view.findViewById<PlainWebView>(ViewIds.searchPlainWebView)
			?.iWebViewActivity = this

		view.findViewById<PlainWebView>(ViewIds.searchPlainWebView)?.loadUrl(
			Prefs.getString(
				App.activityRef, "secondarySearchBrowserURL",
				Prefs.getString(
					App.activityRef, "secondarySearchBrowserURL"
				)
			)
		)

		// Any of the five listed IME actions triggers navigation and returns true, marking the key
		// event handled; any other action returns false for default handling.
		view.findViewById<EditText>(ViewIds.domainMain)
			?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
				override fun onEditorAction(
					v: TextView?,
					actionId: Int,
					event: KeyEvent?
				): Boolean {
					if (actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE
					) {
						navigateToInput()
						return true
					} else {
						return false
					}

				}
			})

		// GONE hides the search button without reserving its layout space while the field is
		// unfocused.
		requireView().findViewById<EditText>(ViewIds.domainMain)
			.setOnFocusChangeListener(object : View.OnFocusChangeListener {
				override fun onFocusChange(v: View?, hasFocus: Boolean) {
					if (hasFocus) {
						this@SecondarySearchFragment.view?.findViewById<ImageButton>(ViewIds.search)?.visibility = View.VISIBLE
					} else {
						this@SecondarySearchFragment.view?.findViewById<ImageButton>(ViewIds.search)?.visibility = View.GONE
					}
				}
			})

		view.findViewById<ImageButton>(ViewIds.search)
			?.setOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View) {
					navigateToInput()
				}
			})

		view.findViewById<ImageButton>(ViewIds.more)
			?.setOnClickListener(DropDownMenuClickListener)
	}

	/**
	 * Holds no fragment state, so one shared instance serves every fragment; it hands the tapped
	 * button to the main activity's drop-down menu call.
	 */
	private object DropDownMenuClickListener : View.OnClickListener {
		override fun onClick(v: View) {
			App.mainActivity?.showSecondarySearchDropDownMenu(v)
		}
	}

	/**
	 * Overwrites whatever the user was typing in the address field.
	 */
	override fun setUrl(urlToSet: String) {
		view?.findViewById<EditText>(ViewIds.domainMain)?.setText(urlToSet)
	}

	override fun showTitle(titleToSet: String) {
		App.mainActivity?.setSearchTabTitle(titleToSet)
	}

	override fun close() {
	}

	// Opens the input as a URL when it looks like one, otherwise searches for it.
	fun navigateToInput() {
		// Text counts as an address when either URLUtil.isValidUrl or the Patterns.WEB_URL regex
		// accepts the trimmed text.
		if (URLUtil.isValidUrl(
				requireView().findViewById<EditText>(ViewIds.domainMain).text.toString().trim()
			)
			|| Patterns.WEB_URL.matcher(
				requireView().findViewById<EditText>(ViewIds.domainMain).text.toString().trim()
			)
				.matches()
		) {
			if (requireView().findViewById<EditText>(ViewIds.domainMain).text.toString().trim()
					.startsWith("http://")
				|| requireView().findViewById<EditText>(ViewIds.domainMain).text.toString().trim()
					.startsWith("https://")
			) {
				requireView().findViewById<PlainWebView>(ViewIds.searchPlainWebView)
					?.loadUrl(
						requireView().findViewById<EditText>(
							ViewIds.domainMain
						)
							.text.toString().trim()
					)
			} else if (URLUtil.isValidUrl(
					requireView().findViewById<EditText>(ViewIds.domainMain).text.toString()
						.trim()
				)
				|| Patterns.WEB_URL.matcher(
					requireView().findViewById<EditText>(ViewIds.domainMain).text.toString()
						.trim()
				)
					.matches()
			) {
				requireView().findViewById<PlainWebView>(ViewIds.searchPlainWebView)
					?.loadUrl(
						"https://" + requireView().findViewById<EditText>(
							ViewIds.domainMain
						)
							.text.toString().trim()
					)
			}
		} else {
			// Otherwise the trimmed text is form-encoded as UTF-8 and passed as searchQuery into
			// the stored template, so "cat videos" becomes "cat+videos".
			requireView().findViewById<PlainWebView>(ViewIds.searchPlainWebView)?.loadUrl(
				WebScriptHelper
					.injectPlaceholders(
						Prefs.getString(
							App.activityRef,
							"secondarySearchBrowserSearchURL"
						),
						searchQuery = URLEncoder.encode(
							requireView().findViewById<EditText>(
								ViewIds.domainMain
							).text.toString().trim(),
							StandardCharsets.UTF_8.displayName()
						)
					)
			)
		}
		// Moving focus to the button bar takes it off the address field, which hides the search
		// button through the focus listener.
		requireView().findViewById<ConstraintLayout>(ViewIds.mainButtons)?.requestFocus()
		App.mainActivity?.saveViewState()
	}
}
