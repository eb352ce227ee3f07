package `in`.beltenex.muetubepre.database.alarm

data class AlarmEntity(
	var dayOfWeek: Int = 0,
	var hourOfDay: Int = 16,
	var minuteOfHour: Int = 20,
	var videoUrl: String = "",
	var alarmTitle: String = "",

	/**
	 * should alarm ring as per given time and day of week
	 */
	var isOn: Boolean = false,

	/**
	 * shuffle the list/queue
	 * only when video is from playlist
	 */
	var isPlaylistShuffle: Boolean = false,
	/**
	 * how many videos from playlist to play automatically
	 */
	var playlistVideoCount: Int = 1
){
	/**
	 * Builds an entry for one day with the defaults: 16:20, switched off, no video, one playlist
	 * video.
	 */
	constructor(dayOfWeek: Int) : this(dayOfWeek = dayOfWeek, alarmTitle = "")
}
