/*
 * Holds nullable tag text and cover bytes; strings default empty, cover null.
 */
package `in`.beltenex.muetubepre.models

data class MyID3V2Item(
    var albumCover: ByteArray? = null,
    var album: String? = "",
    var artist: String? = "",
    var genre: String? = "",
    var title: String? = "",
    var trackNumber: String? = ""
)
