/*
 * Captures the StationModel type for Gson so JSON can be parsed into one.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.models.radio.StationModel

class StationTypeToken internal constructor() : TypeToken<StationModel>()
