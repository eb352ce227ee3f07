package `in`.beltenex.muetubepre.utils

/**
 * Durations kept in milliseconds (the auto-stop presets "if2f", "if25", "if2u") as "h:mm", the
 * form the settings rows show them in.
 */
object DurationFormatter {
    fun format(milliseconds: Int): String = formatDuration(milliseconds.toLong())

    /**
     * Sub-second remainders are dropped: 90,500 ms becomes 90 s before formatting.
     */
    fun formatDuration(milliseconds: Long): String = (milliseconds / 1000).toHoursMinutes()
}
