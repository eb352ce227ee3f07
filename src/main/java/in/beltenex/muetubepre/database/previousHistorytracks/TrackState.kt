package `in`.beltenex.muetubepre.database.previousHistorytracks

import java.util.Date

/** Represents the state of the `track` to display in a list. */
sealed class TrackState {
        /**
         * A single row in the history list.
         */
        class TrackItem constructor(val item: TrackEntity) : TrackState()
        /**
         * The date is null when the following item is not a track.
         */
        class DateSeparator constructor(val date: Date?) : TrackState()
}
