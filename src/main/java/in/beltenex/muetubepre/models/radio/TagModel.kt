/*
 * Tag name paired with a station count that only this class can set.
 */
package `in`.beltenex.muetubepre.models.radio

class TagModel {

    val name: String = ""

    var stationcount: Int = 0
        private set


}
