/*
 * Defines the Room row for a radio station, keyed by its uuid, and can build one from a
 * StationModel. Each searchable text field is stored twice, once as given and once passed through
 * normalize, and the companion lists those paired column names for search code. When a row is
 * built from a model, playableUrl and orbUrl start empty, the station is not a favourite and it
 * has no last played date. Only orbUrl, isFavourite and lastPlayedDate are mutable.
 */
package `in`.beltenex.muetubepre.database.radio.station

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import `in`.beltenex.muetubepre.models.radio.StationModel
import `in`.beltenex.muetubepre.utils.normalize
import java.util.Date

@Entity(tableName = "radio_station_entity_table",
	indices = [
		Index("stationuuid", unique = true)
	])
/**
 * This is a plain class rather than a data class, so equality, hashing and toString are written
 * out below. Adding a column means updating all three.
 */
class StationEntity (
	@PrimaryKey
	@ColumnInfo(name = "stationuuid")
	val stationuuid: String = "",
	@ColumnInfo(name = "name")
	val name: String = "",
	@ColumnInfo(name = "serialized_name")
	val serializedName: String = "",
	@ColumnInfo(name = "url")
	val url: String = "",
	@ColumnInfo(name = "url_resolved")
	val urlResolved: String = "",
	@ColumnInfo(name = "playable_url")
	val playableUrl: String = "",
	@ColumnInfo(name = "homepage")
	val homepage: String = "",
	@ColumnInfo(name = "favicon")
	val favicon: String = "",
	@ColumnInfo(name = "tags")
	val tags: String = "",
	@ColumnInfo(name = "serialized_tags")
	val serializedTags: String = "",
	@ColumnInfo(name = "country")
	val country: String = "",
	@ColumnInfo(name = "serialized_country")
	val serializedCountry: String = "",
	@ColumnInfo(name = "country_code")
	val countryCode: String = "",
	@ColumnInfo(name = "state")
	val state: String = "",
	@ColumnInfo(name = "serialized_state")
	val serializedState: String = "",
	@ColumnInfo(name = "language")
	val language: String = "",
	@ColumnInfo(name = "serialized_language")
	val serializedLanguage: String = "",
	@ColumnInfo(name = "codec")
	val codec: String = "",
	@ColumnInfo(name = "bitrate")
	val bitrate: Int = 0,
	@ColumnInfo(name = "hls")
	val hls: Int = 0,
	@ColumnInfo(name = "orb_url")
	var orbUrl: String = "",
	@ColumnInfo(name = "is_favourite")
	var isFavourite: Boolean = false,
	@ColumnInfo(name = "last_played_date")
	var lastPlayedDate: Date? = null
) {
	// Arguments are passed by position, so their order must match the primary constructor. Name,
	// tags, country, state and language each go in twice, raw and through normalize, while
	// playableUrl and orbUrl start as empty strings.
	constructor(stationModel: StationModel) : this(
		stationModel.stationuuid,
		stationModel.name,
		normalize(stationModel.name),
		stationModel.url,
		stationModel.url_resolved,
		"",
		stationModel.homepage,
		stationModel.favicon,
		stationModel.tags,
		normalize(stationModel.tags),
		stationModel.country,
		normalize(stationModel.country),
		stationModel.countrycode,
		stationModel.state,
		normalize(stationModel.state),
		stationModel.language,
		normalize(stationModel.language),
		stationModel.codec,
		stationModel.bitrate,
		stationModel.hls,
		"",
		false,
		null
		)
	
	companion object {
		// Holds the raw and normalized columns in pairs. These are the @ColumnInfo names, not the
		// Kotlin property names.
		private val searchFields = (listOf(
			"name", "serialized_name",
			"tags", "serialized_tags",
			"country", "serialized_country",
			"state", "serialized_state",
			"language", "serialized_language"
		))
		// Gives callers read access to the private list and returns the same list on every call.
		val searchableFields: List<String> get() {
			return searchFields
		}
	}
	
	// Compares every column, including the mutable favourite flag and last played date.
	override fun equals(other: Any?) : Boolean {
		if(this === other) return true
		// Any object that is not a StationEntity, null included, is unequal.
		if(other !is StationEntity) return false
		return stationuuid == other.stationuuid
				&& name == other.name
				&& serializedName == other.serializedName
				&& url == other.url
				&& urlResolved == other.urlResolved
				&& playableUrl == other.playableUrl
				&& homepage == other.homepage
				&& favicon == other.favicon
				&& tags == other.tags
				&& serializedTags == other.serializedTags
				&& country == other.country
				&& serializedCountry == other.serializedCountry
				&& countryCode == other.countryCode
				&& state == other.state
				&& serializedState == other.serializedState
				&& language == other.language
				&& serializedLanguage == other.serializedLanguage
				&& codec == other.codec
				&& bitrate == other.bitrate
				&& hls == other.hls
				&& orbUrl == other.orbUrl
				&& isFavourite == other.isFavourite
				&& lastPlayedDate == other.lastPlayedDate
	}
	
	// Folds the same fields that equals compares by multiplying by 31 at each step, so equal
	// objects get equal hashes, and Int overflow simply wraps. For example, with every string
	// empty, both numbers 0, false and a null date, each step adds 0, so the result is 0.
	override fun hashCode(): Int {
		var result = stationuuid.hashCode()
		result = 31 * result + name.hashCode()
		result = 31 * result + serializedName.hashCode()
		result = 31 * result + url.hashCode()
		result = 31 * result + urlResolved.hashCode()
		result = 31 * result + playableUrl.hashCode()
		result = 31 * result + homepage.hashCode()
		result = 31 * result + favicon.hashCode()
		result = 31 * result + tags.hashCode()
		result = 31 * result + serializedTags.hashCode()
		result = 31 * result + country.hashCode()
		result = 31 * result + serializedCountry.hashCode()
		result = 31 * result + countryCode.hashCode()
		result = 31 * result + state.hashCode()
		result = 31 * result + serializedState.hashCode()
		result = 31 * result + language.hashCode()
		result = 31 * result + serializedLanguage.hashCode()
		result = 31 * result + codec.hashCode()
		result = 31 * result + bitrate
		result = 31 * result + hls
		result = 31 * result + orbUrl.hashCode()
		result = 31 * result + (if (isFavourite) 1 else 0)
		// A null date contributes 0.
		result = 31 * result + (lastPlayedDate?.hashCode() ?: 0)
		return result
	}
	
	// Labels the output RadioStationEntityModel and prints column names rather than property
	// names.
	override fun toString(): String {
		return "RadioStationEntityModel(stationuuid=$stationuuid, name=$name, serialized_name=$serializedName, url=$url, url_resolved=$urlResolved, playable_url=$playableUrl, homepage=$homepage, favicon=$favicon, tags=$tags, serialized_tags=$serializedTags, country=$country, serialized_country=$serializedCountry, country_code=$countryCode, state=$state, serialized_state=$serializedState, language=$language, serialized_language=$serializedLanguage, codec=$codec, bitrate=$bitrate, hls=$hls, orb_url=$orbUrl, is_favourite=$isFavourite, last_played_date=$lastPlayedDate)"
	}
}
