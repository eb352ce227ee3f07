/*
 * Mutable holder pairing a video ID with its title and artist, all empty by default.
 */
package `in`.beltenex.muetubepre.models

class VideoObject {

    var videoId: String =""
    var videoTitle: String = ""
    var videoArtist: String = ""
}
