/*
 * An anonymous-style TypeToken subclass that records List<TagModel> so Gson keeps its element
 * type.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.models.radio.TagModel

class TagListTypeToken3:TypeToken<List<TagModel>>()
