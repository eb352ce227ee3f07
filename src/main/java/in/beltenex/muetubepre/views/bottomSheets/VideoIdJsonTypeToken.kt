/*
 * Keeps the nullable VideoIDJsonInfo type at runtime so Gson can deserialize into it.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.models.VideoIDJsonInfo

class VideoIdJsonTypeToken : TypeToken<VideoIDJsonInfo?>()
