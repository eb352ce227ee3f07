/*
 * Payload with a playlist id plus progress and total counts, each defaulting to -1.
 */
package `in`.beltenex.muetubepre.e

data class PlaylistVideoExtractUpdateEvent(var playlistId: String? = "", var progress: Int? = -1, var total: Int? = -1)
