/*
 * Carries a playlist's id, title, author and created flag. The values come either from a
 * PlaylistEntity or from JSON keys named by the Gson annotations, and the object travels between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep the
 * same order: marker int, three strings, then the flag as an int.
 */
package `in`.beltenex.muetubepre.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import `in`.beltenex.muetubepre.database.playlist.PlaylistEntity

class PlaylistObject() : Parcelable {

    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("author")
    @Expose
    var author: String = ""

    @SerializedName("created")
    @Expose
    var created: Boolean = false

    /**
     * Copies the entity's four values one for one, with isCreated becoming created.
     */
    constructor(stationModel: PlaylistEntity) : this() {
        id = stationModel.playlistId
        title = stationModel.title
        author = stationModel.author
        created = stationModel.isCreated
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A marker int is written, followed by every field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(author)
        // The flag is written as 1 or 0, and reading turns any nonzero int back into true.
        parcel.writeInt(if (created) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PlaylistObject> {
        override fun createFromParcel(parcel: Parcel): PlaylistObject? {
            // A nonzero marker yields a PlaylistObject read from the parcel; a zero marker yields null.
            return if (parcel.readInt() != 0) {
                PlaylistObject().apply {
                    // A null string in the parcel becomes an empty string, so the fields stay
                    // non-null.
                    id = parcel.readString() ?: ""
                    title = parcel.readString() ?: ""
                    author = parcel.readString() ?: ""
                    created = parcel.readInt() != 0
                }
            } else null
        }

        override fun newArray(size: Int): Array<PlaylistObject?> {
            return arrayOfNulls(size)
        }
    }

}
