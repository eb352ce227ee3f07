/*
 * Callbacks for the filter strip; onTouched takes an optional item that defaults to null.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.playlistFilterSelector

interface PlaylistFilterItemListener {
  fun onTouched(item: String? = null)
  fun onItemSelected(item:String)
}
