/*
 * Shows a word-search grid built from a JSON string kept in preferences, with a rotating tag cloud
 * behind it. When the user finds one of the listed words, the reason stored with that word is
 * typed out on screen. onCreate parses the JSON into the letter grid and into wordItems, wires the
 * listeners, and adds the cloud last. The found-word listener and the typed-text listener share
 * mainHandler: the first cancels pending hides and the second schedules them. onResume runs a
 * shimmer for a fixed time.
 */
package `in`.beltenex.muetubepre.activities.thanksActivity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.reflect.TypeToken
import com.moxun.tagcloudlib.view.TagCloudView
import com.prush.typedtextview.TypedTextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.LangSupportBaseActivity
import `in`.beltenex.muetubepre.models.SpecialThanksWordSearchItem
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.views.MusicSymbolTagAdapter
import `in`.beltenex.muetubepre.views.webViews.MyWordSearchView
import android.widget.TextView
import `in`.beltenex.muetubepre.ViewIds
import org.json.JSONObject
import wordsearch.view.model.Word
import `in`.beltenex.muetubepre.utils.getPrefString

class ThanksActivity : LangSupportBaseActivity() {
    /**
     * Each of these getters calls findViewById again on every read, so they only work after
     * setContentView has run in onCreate.
     */
    private val mainRootViewOfThanksActivity get() = findViewById<ConstraintLayout>(ViewIds.mainRootViewOfThanksActivity)
    private val thanksToAllUsers get() = findViewById<TextView>(ViewIds.thanksToAllUsers)
    private val wordsGrid get() = findViewById<MyWordSearchView>(ViewIds.wordsGrid)
    private val typedTextView get() = findViewById<TypedTextView>(ViewIds.typedTextView)
    private val shimmer_view_container get() = findViewById<View>(ViewIds.shimmer_view_container)
    /**
     * Stays null until setupTagCloud runs, and stays null for good below API 23, where that method
     * does nothing.
     */
    private var tagCloudView: TagCloudView? = null
    /**
     * Filled once in onCreate from the stored JSON; the found-word listener searches it by name to
     * get the reason to show.
     */
    val wordItems = arrayListOf<SpecialThanksWordSearchItem>()
    /**
     * Holds only the delayed hide runnables, so removeCallbacksAndMessages(null) on it clears
     * every pending hide at once.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    private fun setupTagCloud() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tagCloudView = TagCloudView(App.AppContext)
            tagCloudView?.id = View.generateViewId()
            val set = ConstraintSet()
            // The set copies the current constraints so that applyTo keeps the existing children
            // in place while it adds the new view's constraints.
            set.clone(mainRootViewOfThanksActivity)
            tagCloudView?.alpha = 0.2f
            tagCloudView?.setAutoScrollMode(2)
            tagCloudView?.setRadiusPercent(0.9f)
            tagCloudView?.setScrollSpeed(13.0f)
            tagCloudView?.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Index 0 puts the cloud first in drawing order, so it is drawn behind every other
            // child.
            mainRootViewOfThanksActivity?.addView(tagCloudView, 0)
            // Pinning all four sides to the parent centres the cloud in both directions.
            set.connect(tagCloudView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
            set.connect(tagCloudView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
            set.connect(tagCloudView!!.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
            set.connect(tagCloudView!!.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
            set.applyTo(mainRootViewOfThanksActivity)
            tagCloudView?.apply {
                setAdapter(MusicSymbolTagAdapter(true))
                visibility = View.VISIBLE
                val x = layoutParams as ConstraintLayout.LayoutParams

                // The cloud width follows the screen height
                x.width = (this@ThanksActivity.resources.displayMetrics.heightPixels * 0.8).toInt()
                layoutParams = x
                alpha = 0.2f
                this.requestLayout()
            }
        }
    }

    object WorldMapButtonListener : View.OnClickListener {
        override fun onClick(v: View?) {
            FunctionHelper.logTouchEvent("thanksAllUsersWorldMapButton")
            // The map address is read from preferences on each click, so a changed value applies
            // without reopening the screen.
            FunctionHelper.openInWebView(App.AppContext.getPrefString("muetubeMap"))
        }
    }

    // Carries the generic list type for Gson
    class SpecialThanksTypeToken : TypeToken<List<SpecialThanksWordSearchItem>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thanks)

        title = App.getLanguageContext().getString(R.string.menu_special_thanks_activity_title)

        /**
         * The text is replaced only when the app language differs from the device language;
         * otherwise the layout's own text stays.
         */
        if (!FunctionHelper.isDeviceLanguage()) {
            this.thanksToAllUsers?.text = App.getLanguageContext().getString(R.string.thanks_to_all_users)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        /**
         * With an empty preference, the grid gets no letters and wordItems stays empty, so the
         * found-word listener never matches a word.
         */
        if (App.AppContext.getPrefString(
                "specialThanksJSON"
            ).isNotEmpty()
        ) {
            // The value is one comma-separated string, and each piece becomes one row. For
            // example, "ABC,DEF" gives rows A B C and D E F. Malformed JSON or a missing key
            // throws a JSONException out of onCreate.
            val specialThanksWordSearchLettersGrid =
                JSONObject(
                    App.AppContext.getPrefString(
                        "specialThanksJSON"
                    )
                ).getString("specialThanksListOfRowsArray")
                    .split(",")
            val specialThanksWordSearchItemsArrayJSONString = JSONObject(
                App.AppContext.getPrefString(
                    "specialThanksJSON"
                )
            ).getString("specialThanksJSONArray")
            val myWordSearchViewx = wordsGrid
            myWordSearchViewx.setLetters(specialThanksWordSearchLettersGrid.map { it.toCharArray() }.toTypedArray())
            // The type token is needed because Gson cannot see a List's element type at runtime;
            // each item carries a name, a reason and its start and end cells in the grid.
            wordItems.addAll(
                AppConfig.gson.fromJson(
                    specialThanksWordSearchItemsArrayJSONString,
                    SpecialThanksTypeToken().type
                )
            )
            // Every word starts with the false flag and keeps the item's start row and column and
            // end row and column.
            myWordSearchViewx.setWords(wordItems.map {
                Word(
                    it.name,
                    false,
                    it.fromRow,
                    it.fromColumn,
                    it.toRow,
                    it.toColumn
                )
            }.toTypedArray())
        }
        wordsGrid.setOnWordSearchedListener(object : MyWordSearchView.OnWordSearchedListener {
            override fun onWordSearched(word: String) {
                // singleOrNull yields null when no item has this name and also when several do, so
                // a duplicated name shows no reason.
                var specialThanksWordSearchItem =
                    wordItems.filter { specialThanksWordSearchItem -> specialThanksWordSearchItem.name == word }
                        .singleOrNull()
                if (specialThanksWordSearchItem != null) {
                    // Cancels a hide scheduled for the previous reason, which would otherwise
                    // blank the new text partway through typing.
                    this@ThanksActivity.mainHandler.removeCallbacksAndMessages(null)
                    this@ThanksActivity.typedTextView?.visibility = View.VISIBLE
                    this@ThanksActivity.typedTextView?.setTypedText(specialThanksWordSearchItem.reason)
                    FunctionHelper.logTouchEvent("wordsearchWordFound")
                }
            }
        })

        thanksToAllUsers?.setOnClickListener(WorldMapButtonListener)
        typedTextView?.setOnCharacterTypedListener(object : TypedTextView.OnCharacterTypedListener {
            override fun onCharacterTyped(c: Char, index: Int) {
                // This fires only on the last character. For example, with "Hi" (length 2) it
                // fires at index 1 and then schedules the hide 7000 ms later.
                if (this@ThanksActivity.typedTextView!!.text.length - 1 == index) {
                    // Hide the reason a while after the last character has been typed
                    this@ThanksActivity.mainHandler.postDelayed(object : Runnable {
                        override fun run() {
                            this@ThanksActivity.typedTextView?.visibility = View.GONE
                            this@ThanksActivity.typedTextView?.setText("")
                        }
                    }, 7000)
                }
            }
        })
        setupTagCloud()
    }

    override fun onPause() {
        super.onPause()
        // The custom exit animation is applied only when the screen is finishing and the helper
        // reports a version below Q.
        if (isFinishing && !FunctionHelper.isAndroidQOrAbove()) { overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit) }
    }

    override fun onResume() {
        super.onResume()
        val container = shimmer_view_container as ShimmerFrameLayout?
        container?.startShimmer()
        // Every resume restarts the shimmer for 2400 ms. This uses its own Handler, so clearing
        // mainHandler does not cancel it.
        Handler(Looper.getMainLooper()).postDelayed({
            container?.stopShimmer()
        }, 2400)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes through onBackPressed, which only finishes the screen.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow takes the same finishing path as the back key.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
