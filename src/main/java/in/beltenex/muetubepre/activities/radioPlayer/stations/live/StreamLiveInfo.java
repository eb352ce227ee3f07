/*
 * Holds the now-playing details of a stream, built from a metadata map whose "StreamTitle" entry
 * is split into artist and track. It can be sent through a Parcel, which writes and reads the
 * fields in the same order.
 */
package in.beltenex.muetubepre.activities.radioPlayer.stations.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StreamLiveInfo implements Parcelable {

    private String streamTitle;
    private String artist;
    private String track;

    private Map<String, String> metadata;

    public StreamLiveInfo(Map<String, String> metadata) {
        streamTitle = "";
        artist = "";
        track = "";
        this.metadata = metadata;
        // The title is assigned inside the condition. If the key maps to null, getStreamTitle
        // returns null rather than "". The split stops at the first " - ": "Band - Song - Live"
        // gives artist "Band" and track "Song - Live". A title without " - " leaves the whole
        // title as artist and an empty track.
        if (metadata != null && metadata.containsKey("StreamTitle")
                && !TextUtils.isEmpty((streamTitle = metadata.get("StreamTitle")))) {
            String[] artistInfo = streamTitle.split(" - ", 2);
            this.artist = artistInfo[0];
            if (artistInfo.length == 2) this.track = artistInfo[1];
        }
    }

    public String getArtist() {
        return artist;
    }

    public String getStreamTitle() {
        return streamTitle;
    }

    public String getTrack() {
        return track;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.streamTitle);
        dest.writeString(this.artist);
        dest.writeString(this.track);
        dest.writeMap(this.metadata);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. Changing one order without the
     * other mixes up the fields.
     */
    protected StreamLiveInfo(Parcel in) {
        streamTitle = in.readString();
        artist = in.readString();
        track = in.readString();
        this.metadata = new HashMap<>();
        in.readMap(this.metadata, String.class.getClassLoader());
    }

    public static final Parcelable.Creator<StreamLiveInfo> CREATOR = new Parcelable.Creator<StreamLiveInfo>() {
        @Override
        public StreamLiveInfo createFromParcel(Parcel source) {
            return new StreamLiveInfo(source);
        }

        @Override
        public StreamLiveInfo[] newArray(int size) {
            return new StreamLiveInfo[size];
        }
    };
}
