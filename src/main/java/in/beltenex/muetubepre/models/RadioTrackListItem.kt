package `in`.beltenex.muetubepre.models

/**
 * Both strings default to empty.
 */
class RadioTrackListItem {
    var radioTrackName: String = ""
    var radioTrackTime: String = ""
}
