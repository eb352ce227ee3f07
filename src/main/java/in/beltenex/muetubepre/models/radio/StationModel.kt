/*
 * Describes one radio station, filled either by Gson from JSON whose keys the @SerializedName
 * annotations name, or from a stored StationEntity, and passed between Android components as a
 * Parcelable. writeToParcel writes a 1 marker, four ints, eighteen strings and two ints.
 * Creator.createFromParcel reads the marker and, when it is nonzero, reads that same sequence
 * back. Adding or reordering a field therefore means editing both lists identically. Strings read
 * back as null become empty strings, keeping every String property non-null.
 */
package `in`.beltenex.muetubepre.models.radio

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import `in`.beltenex.muetubepre.database.radio.station.StationEntity

class StationModel : Parcelable {
    @SerializedName("votes")
    @Expose
    var votes: Int = 0

    @SerializedName("clickcount")
    @Expose
    var clickcount: Int = 0

    @SerializedName("clicktrend")
    @Expose
    var clicktrend: Int = 0

    @SerializedName("lastcheckok")
    @Expose
    var lastcheckok: Int = 0

    @SerializedName("changeuuid")
    @Expose
    var changeuuid: String = ""

    @SerializedName("stationuuid")
    @Expose
    var stationuuid: String = ""

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("url")
    @Expose
    var url: String = ""

    @SerializedName("url_resolved")
    @Expose
    var url_resolved: String = ""

    @SerializedName("homepage")
    @Expose
    var homepage: String = ""

    @SerializedName("favicon")
    @Expose
    var favicon: String = ""

    @SerializedName("tags")
    @Expose
    var tags: String = ""

    @SerializedName("country")
    @Expose
    var country: String = ""

    @SerializedName("countrycode")
    @Expose
    var countrycode: String = ""

    @SerializedName("state")
    @Expose
    var state: String = ""

    @SerializedName("language")
    @Expose
    var language: String = ""

    @SerializedName("lastchangetime")
    @Expose
    var lastchangetime: String = ""

    @SerializedName("codec")
    @Expose
    var codec: String = ""

    @SerializedName("lastchecktime")
    @Expose
    var lastchecktime: String = ""

    @SerializedName("lastcheckoktime")
    @Expose
    var lastcheckoktime: String = ""

    @SerializedName("lastlocalchecktime")
    @Expose
    var lastlocalchecktime: String = ""

    @SerializedName("clicktimestamp")
    @Expose
    var clicktimestamp: String = ""

    @SerializedName("bitrate")
    @Expose
    var bitrate: Int = 0

    @SerializedName("hls")
    @Expose
    var hls: Int = 0

    // A presence marker is written first, followed by every field in declaration order.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        // The four ints come first, so createFromParcel must read exactly four ints before the
        // first string.
        parcel.writeInt(votes)
        parcel.writeInt(clickcount)
        parcel.writeInt(clicktrend)
        parcel.writeInt(lastcheckok)
        parcel.writeString(changeuuid)
        parcel.writeString(stationuuid)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(url_resolved)
        parcel.writeString(homepage)
        parcel.writeString(favicon)
        parcel.writeString(tags)
        parcel.writeString(country)
        parcel.writeString(countrycode)
        parcel.writeString(state)
        parcel.writeString(language)
        parcel.writeString(lastchangetime)
        parcel.writeString(codec)
        parcel.writeString(lastchecktime)
        parcel.writeString(lastcheckoktime)
        parcel.writeString(lastlocalchecktime)
        parcel.writeString(clicktimestamp)
        // bitrate and hls follow all eighteen strings; reading them any earlier would shift every
        // later value.
        parcel.writeInt(bitrate)
        parcel.writeInt(hls)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Used by Creator, and as a no-argument constructor it also lets Gson instantiate the class
     * before setting fields reflectively.
     */
    constructor() {}

    /**
     * Copies the fourteen fields that StationEntity supplies. votes, clickcount, clicktrend,
     * lastcheckok, changeuuid and the lastchangetime, lastchecktime, lastcheckoktime,
     * lastlocalchecktime and clicktimestamp strings are never set here and keep their defaults. A
     * station rebuilt from storage therefore parcels those values as 0 or empty.
     */
    constructor(stationModel: StationEntity) : this() {
        stationuuid = stationModel.stationuuid
        name = stationModel.name
        url = stationModel.url
        // The entity's camel-case names map onto the snake-case JSON-keyed properties here and at
        // countrycode.
        url_resolved = stationModel.urlResolved
        homepage = stationModel.homepage
        favicon = stationModel.favicon
        tags = stationModel.tags
        country = stationModel.country
        countrycode = stationModel.countryCode
        state = stationModel.state
        language = stationModel.language
        codec = stationModel.codec
        bitrate = stationModel.bitrate
        hls = stationModel.hls
    }

    class Creator : Parcelable.Creator<StationModel> {
        override fun createFromParcel(parcel: Parcel): StationModel? {
            // Rebuilds the instance from the fields in the order they were written; a 0 marker
            // gives null.
            return if (parcel.readInt() != 0) StationModel().apply {
                votes = parcel.readInt()
                clickcount = parcel.readInt()
                clicktrend = parcel.readInt()
                lastcheckok = parcel.readInt()
                // A null read back becomes an empty string, so no String property ends up holding
                // null.
                changeuuid = parcel.readString() ?: ""
                stationuuid = parcel.readString() ?: ""
                name = parcel.readString() ?: ""
                url = parcel.readString() ?: ""
                url_resolved = parcel.readString() ?: ""
                homepage = parcel.readString() ?: ""
                favicon = parcel.readString() ?: ""
                tags = parcel.readString() ?: ""
                country = parcel.readString() ?: ""
                countrycode = parcel.readString() ?: ""
                state = parcel.readString() ?: ""
                language = parcel.readString() ?: ""
                lastchangetime = parcel.readString() ?: ""
                codec = parcel.readString() ?: ""
                lastchecktime = parcel.readString() ?: ""
                lastcheckoktime = parcel.readString() ?: ""
                lastlocalchecktime = parcel.readString() ?: ""
                clicktimestamp = parcel.readString() ?: ""
                bitrate = parcel.readInt()
                hls = parcel.readInt()
            } else null
        }

        /**
         * Returns size null slots for the framework to fill when unparcelling an array.
         */
        override fun newArray(size: Int): Array<StationModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StationModel> = Creator()
    }
}
