/*
 * Gson type token for parsing JSON into a VideoIDJsonInfo.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.models.VideoIDJsonInfo

class VideoIdJsonInfoType : TypeToken<VideoIDJsonInfo>()
