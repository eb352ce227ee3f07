/*
 * Captures the PlaylistVideoModel type for Gson so JSON can be parsed into one.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.models.playlistVideos.PlaylistVideoModel

class PlaylistVideoTypeToken internal constructor() : TypeToken<PlaylistVideoModel>()
