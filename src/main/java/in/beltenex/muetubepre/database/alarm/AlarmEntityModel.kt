package `in`.beltenex.muetubepre.database.alarm

data class AlarmEntityModel(
	var day_of_week: Int = 0,
	var hour_of_day: Int = 16,
	var minute_of_hour: Int = 20,
	var video_url: String = "",
	var alarm_title: String = "",

	/**
	 * should alarm ring as per given time and day of week
	 */
	var is_on: Boolean = false,

	/**
	 * shuffle the list/queue
	 * only when video is from playlist
	 */
	var is_playlist_shuffle: Boolean = false,
	/**
	 * how many videos from playlist to play automatically
	 */
	var playlist_video_count: Int = 1
){
	/**
	 * Builds an entry for one day with the defaults: 16:20, switched off, no video, one playlist
	 * video.
	 */
	constructor(dayOfWeek: Int) : this(day_of_week = dayOfWeek)
}
