package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistSelectableObject

/**
 * Predicate class which checks if the given items has the same ID.
 */
internal class SameIdMatcher(private val currentItem: PlaylistSelectableObject) : (PlaylistSelectableObject) -> Boolean {
    /**
     * Equal only by playlistId; other fields are ignored.
     */
    fun matches(itemToCompare: PlaylistSelectableObject): Boolean = itemToCompare.playlistId == currentItem.playlistId

    /**
     * Lets the matcher be passed straight to Kotlin collection functions.
     */
    override fun invoke(itemToCompare: PlaylistSelectableObject): Boolean = matches(itemToCompare)
}
