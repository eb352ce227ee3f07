/*
 * Subclassing TypeToken keeps List<StationModel> available at runtime for Gson deserialization.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.models.radio.StationModel

internal class RadioStationListTokenE : TypeToken<List<StationModel>>()
