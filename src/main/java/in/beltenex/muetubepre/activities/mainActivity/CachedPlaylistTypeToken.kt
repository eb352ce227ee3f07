/*
 * Captures the AlarmEntity type for Gson so JSON can be parsed into one.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity

class CachedPlaylistTypeToken internal constructor() : TypeToken<AlarmEntity>()
