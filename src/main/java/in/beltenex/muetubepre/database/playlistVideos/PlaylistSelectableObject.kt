/*
 * Carries one playlist's id, title, date, selection flag and thumbnail link for Gson, where only
 * @Expose fields take part, and packs them into an Android Parcel. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order: two strings, a
 * serialized Date, the length-marked flag, then the thumbnail string.
 */
package `in`.beltenex.muetubepre.database.playlistVideos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date

class PlaylistSelectableObject(
    @Expose @SerializedName("playlist_id") var playlistId: String = "",
    @Expose @SerializedName("playlist_title") var playlistTitle: String = "",
    @Expose @SerializedName("video_added_date") var videoAddedDate: Date = Calendar
        .getInstance().time,
    @Expose @SerializedName("isSelected") var isSelected: Boolean? = false,
    @Expose @SerializedName("playlist_thumbnail_url") var playlistThumbnailUrl: String? = ""
) : Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaylistSelectableObject> = Creator()
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so there are no special contents to report.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(playlistId)
        parcel.writeString(playlistTitle)
        // The Date goes through Java serialization and comes back through readSerializable and a
        // cast.
        parcel.writeSerializable(videoAddedDate)
        // A leading 1 marks a non-null value, followed by the value itself
        parcel.writeInt(if (isSelected != null) {
            parcel.writeInt(1)
            if (isSelected!!) 1 else 0
        } else {
            0
        })
        parcel.writeString(playlistThumbnailUrl)
    }

    class Creator : Parcelable.Creator<PlaylistSelectableObject> {
        /**
         * Reads fields in write order. The two leading strings are forced non-null with !!, which
         * matches the non-null values writeToParcel puts there. The flag reads a marker int first
         * and a second int only when the marker is non-zero, which gives back null, true or false.
         */
        override fun createFromParcel(parcel: Parcel): PlaylistSelectableObject {
            return PlaylistSelectableObject(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as Date,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PlaylistSelectableObject?> {
            // Android uses this array to hold several unparcelled objects, so each slot starts as
            // null.
            return arrayOfNulls(size)
        }
    }
}
