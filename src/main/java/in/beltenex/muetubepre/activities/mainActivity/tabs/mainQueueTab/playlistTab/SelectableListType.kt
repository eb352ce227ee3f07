/*
 * Gson type token whose type keeps the generic List<PlaylistSelectableObject> at runtime, for
 * parsing JSON arrays.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistSelectableObject

class SelectableListType : TypeToken<List<PlaylistSelectableObject>>()
