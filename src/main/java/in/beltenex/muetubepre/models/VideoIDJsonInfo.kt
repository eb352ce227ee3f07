/*
 * Mutable holder of a video's sizes, thumbnail, provider, embed HTML and title; only thumbnail_url
 * and title accept null.
 */
package `in`.beltenex.muetubepre.models

class VideoIDJsonInfo {

    var height: Int = 0
    var thumbnail_height: Int = 0
    var thumbnail_width: Int = 0
    var width: Int = 0

    var version: String = ""

    var author_url: String = ""
    var type: String = ""
    var thumbnail_url: String? = ""
    var provider_url: String = ""
    var html: String = ""
    var provider_name: String = ""
    var title: String? = ""
}
