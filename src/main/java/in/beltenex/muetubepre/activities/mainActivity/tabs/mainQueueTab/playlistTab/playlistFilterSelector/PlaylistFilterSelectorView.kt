/*
 * Builds a horizontal playlist filter strip: an "all" card followed by a RecyclerView driven by
 * PlaylistFilterAdapter. setupViews wires both parts. The all card reads iPlaylistFilterItemToPass
 * at click time. The adapter instead receives a copy of that listener once, so callers must set it
 * before calling setupViews. updateSelectables shows a list and also stores it as JSON under the
 * preference key "pfly4". setAllSelectorLabel rewrites the all card's text from one of three enum
 * states.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.playlistFilterSelector

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.xch168.stroketextview.StrokeTextView
import com.google.android.material.card.MaterialCardView

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistSelectableObject
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.JsonMapper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour

class PlaylistFilterSelectorView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

  init {
    addView(inflate(context, R.layout.playlist_filter_selector_view, null))
  }

  /**
   * One adapter instance lives for the whole view, and every updateSelectables call submits to it.
   */
  val playlistFilterSelectorAdapter: PlaylistFilterAdapter =
    PlaylistFilterAdapter()

  var iPlaylistFilterItemToPass: PlaylistFilterItemListener? = null
  var iPlaylistFilterChanged: PlaylistFilterChangedListener? = null

  /**
   * Call this once only, because each call adds another SpacingItemDecoration and the offsets
   * stack.
   */
  fun setupViews() {
    // Outside dark mode the container keeps the background from its layout.
    if (App.isDarkMode()) {
      findViewById<ConstraintLayout>(ViewIds.playlistFilterContainer)?.setBackgroundColor(
        App.AppContext.resources.getColour(R.color.colorVideoGreyTinyBitLighter)
      )
    }

    findViewById<View>(ViewIds.playlistFilterAllSelector)?.findViewById<MaterialCardView>(
      R.id.playlistItemContainer
    )?.apply {

      setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
          // With no argument the item is null, which tells the all card apart from adapter items.
          iPlaylistFilterItemToPass?.onTouched()
        }
      })
    }


    findViewById<View>(ViewIds.playlistFilterAllSelector)?.findViewById<StrokeTextView>(
      R.id.playlistItemTextView
    )?.apply {
      this.setStrokeColor(android.R.color.transparent)
      // This is the starting label; setAllSelectorLabel replaces it later.
      text = App.getLanguageContext().getString(
        R.string.all_selected_button
      ).uppercase()
    }

    // The spacing is 4 dp converted to pixels. Unlike the lookups around it, this call
    // dereferences the RecyclerView without a null check.
    findViewById<RecyclerView>(ViewIds.playlistFilterRecyclerView).addItemDecoration(
      SpacingItemDecoration(FunctionHelper.dpToPx(4).toInt())
    )

    findViewById<RecyclerView>(ViewIds.playlistFilterRecyclerView)?.apply {
      layoutManager =
        LinearLayoutManager(this@PlaylistFilterSelectorView.context, LinearLayoutManager.HORIZONTAL, false)
    }

    findViewById<RecyclerView>(ViewIds.playlistFilterRecyclerView)?.apply {
      // The listener's current value is copied here, so reassigning the field later never reaches
      // the adapter.
      playlistFilterSelectorAdapter.listener = (
        iPlaylistFilterItemToPass
      )
      adapter = playlistFilterSelectorAdapter
    }
  }

  fun updateSelectables(list: List<PlaylistSelectableObject>?) {
    // A null list submits null. Otherwise a new mutable copy is handed over.
    playlistFilterSelectorAdapter.submitList(list?.toMutableList())
    // Null and empty lists both clear the stored value to an empty string.
    if (list .isNullOrEmpty()) {
      App.AppContext.apply {
        Prefs.put(
          this,
          "pfly4",
          ""
        )
      }
    } else {
      App.AppContext.apply {
        Prefs.put(
          this,
          "pfly4",
          JsonMapper.toJson(list, ArrayList::class.java)
        )
      }
    }
  }

  /**
   * Each enum state maps to its own string resource, uppercased with the default locale.
   */
  fun setAllSelectorLabel(playlistFilterAllSelectorEnum: PlaylistFilterAllSelector) {
    val label: String = when (playlistFilterAllSelectorEnum) {
      PlaylistFilterAllSelector.ALL_SELECTED -> App.getLanguageContext().getString(
        R.string.all_selected_button
      ).uppercase()
      PlaylistFilterAllSelector.SELECT_ALL -> App.getLanguageContext().getString(
        R.string.select_all_button
      ).uppercase()
      PlaylistFilterAllSelector.NONE_SELECTED -> App.getLanguageContext().getString(
        R.string.none_selected_button
      ).uppercase()
    }

    findViewById<View>(ViewIds.playlistFilterAllSelector)?.findViewById<TextView>(
      R.id.playlistItemTextView
    )?.text = label

  }

  enum class PlaylistFilterAllSelector {
    ALL_SELECTED, SELECT_ALL, NONE_SELECTED
  }

  /**
   * Suppose spacing is 10 px. The first item gets left 0 and right 10, middle items get 10 and 10,
   * and the last item gets 10 and 20. Adjacent items are therefore 20 px apart, and a single item
   * gets 0 and 20.
   */
  class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
      outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
      outRect.left = spacing
      outRect.right = spacing

      // Adjust spacing at the beginning and end
      if (parent.getChildLayoutPosition(view) == 0) {
        outRect.left = 0 // No additional spacing before the first item
      }

      parent.adapter?.let { adapter ->
        val itemPosition = parent.getChildLayoutPosition(view)
        // The first-item check does not return early, so this check still runs on it.
        if (itemPosition == adapter.itemCount - 1) {
          outRect.right = spacing * 2 // Additional spacing after the last item
        }
      }
    }
  }

}
