/*
 * Carries one playlist entry (video and playlist IDs, playlist and video titles, artist), mapped
 * by Gson from the JSON keys named in @SerializedName and passed between Android components as a
 * Parcelable. writeToParcel writes a 1 marker and then the five strings. Creator reads the marker
 * and, when it is nonzero, reads the same five strings in the same order. Because of this, the two
 * lists must always change together.
 */
package `in`.beltenex.muetubepre.models.playlistVideos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlaylistVideoModel : Parcelable {
    @SerializedName("video_id")
    @Expose
    var video_id: String = ""

    @SerializedName("playlist_id")
    @Expose
    var playlist_id: String = ""

    @SerializedName("playlist_title")
    @Expose
    var playlist_title: String = ""

    @SerializedName("video_title")
    @Expose
    var video_title: String = ""

    @SerializedName("video_artist")
    @Expose
    var video_artist: String = ""

    // A presence marker is written first, followed by the fields.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeString(video_id)
        parcel.writeString(playlist_id)
        parcel.writeString(playlist_title)
        parcel.writeString(video_title)
        parcel.writeString(video_artist)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PlaylistVideoModel> {
        override fun createFromParcel(parcel: Parcel): PlaylistVideoModel? {
            // Any nonzero marker yields a new instance filled from the fields that follow it.
            return if (parcel.readInt() != 0) PlaylistVideoModel().apply {
                // readString can return null; the fallback turns it into an empty string so the
                // properties stay non-null.
                video_id = parcel.readString() ?: ""
                playlist_id = parcel.readString() ?: ""
                playlist_title = parcel.readString() ?: ""
                video_title = parcel.readString() ?: ""
                video_artist = parcel.readString() ?: ""
            } else null
        }

        /**
         * Returns size null slots, which the framework fills when unparcelling an array.
         */
        override fun newArray(size: Int): Array<PlaylistVideoModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaylistVideoModel> = Creator()
    }
}
