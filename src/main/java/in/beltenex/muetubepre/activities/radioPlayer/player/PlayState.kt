package `in`.beltenex.muetubepre.activities.radioPlayer.player

/** The stages a station's stream goes through in [RadioPlayer]. */
enum class PlayState {
    Idle,
    PrepareStream,
    /**
     * The MediaPlayer has its source and is preparing; Playing follows once it is prepared.
     */
    PrePlaying,
    Playing
}
