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

    // Only a presence marker is written; the fields themselves are not parcelled.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Creator reads this 1 to decide whether to build an instance; a 0 would make it return
        // null.
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Needed alongside the secondary constructor so JSON deserialisation and the Creator can build
     * an empty instance.
     */
    constructor() {}

    /**
     * Copies only the fields the entity carries; votes, clickcount, clicktrend, lastcheckok,
     * changeuuid and all timestamp strings keep their defaults of 0 or empty.
     */
    constructor(stationModel: StationEntity) : this() {
        stationuuid = stationModel.stationuuid
        name = stationModel.name
        url = stationModel.url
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
            // Returns a fresh instance with default values, so data written before parcelling does
            // not survive the round trip; a 0 marker gives null.
            return if (parcel.readInt() != 0) StationModel() else null
        }

        override fun newArray(size: Int): Array<StationModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * CREATOR must be a static field for Parcelable, hence JvmField.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StationModel> = Creator()
    }
}
