package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistSelectableObject

/**
 * Comparator class to sort the items according to their date.
 */
class DescendingSelectableComparator : Comparator<PlaylistSelectableObject> {
    /**
     * Arguments are swapped, so newer dates come first; compareValues puts null dates before all
     * others.
     */
    override fun compare(o1: PlaylistSelectableObject, o2: PlaylistSelectableObject) = compareValues(o2.videoAddedDate, o1.videoAddedDate)
}
