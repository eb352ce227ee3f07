package `in`.beltenex.muetubepre.interfaces

interface QueueActions {
    fun onItemSelected(id: String)
    /**
     * currentPlayTime is passed together with the playing, buffering and ended flags in one
     * callback.
     */
    fun onPlaybackChanged(id: String, currentPlayTime: Int, isPlaying: Boolean, isBuffering: Boolean, isEnded:Boolean)

    companion object {
        /** Takes no action: the callback of a dialog that the fragment manager made again without its host's. */
        val NONE = object : QueueActions {
            override fun onItemSelected(id: String) {}
            override fun onPlaybackChanged(id: String, currentPlayTime: Int, isPlaying: Boolean, isBuffering: Boolean, isEnded: Boolean) {}
        }
    }
}
