/*
 * Callback that is notified when the playlist filter or sort selection changes.
 */
package `in`.beltenex.muetubepre.views

interface IPlaylistsFilterChanged {
    fun onPlaylistsFilterChanged()
}
