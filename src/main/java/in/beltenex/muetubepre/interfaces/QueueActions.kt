package `in`.beltenex.muetubepre.interfaces

interface QueueActions {
    fun onItemSelected(id: String)
    /**
     * currentPlayTime is passed together with the playing, buffering and ended flags in one
     * callback.
     */
    fun onPlaybackChanged(id: String, currentPlayTime: Int, isPlaying: Boolean, isBuffering: Boolean, isEnded:Boolean)
}
