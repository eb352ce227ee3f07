/*
 * Captures the PlaylistObject type for Gson so JSON can be parsed into one.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.models.PlaylistObject

class PlaylistObjectTypeToken internal constructor() : TypeToken<PlaylistObject>()
