/*
 * Holds a genre's name, channel ID and thumbnail URL, all initially empty.
 */
package `in`.beltenex.muetubepre.models

class GenreListItem {
    var genreName: String = ""
    var genreChannelID: String = ""
    var genreThumbnailURL: String = ""
}
