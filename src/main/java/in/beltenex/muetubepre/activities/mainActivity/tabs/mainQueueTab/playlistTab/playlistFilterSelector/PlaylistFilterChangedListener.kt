/*
 * An interface with no members; the selector view keeps one in iPlaylistFilterChanged.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.playlistFilterSelector

interface PlaylistFilterChangedListener
