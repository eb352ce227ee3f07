package `in`.beltenex.muetubepre

import `in`.beltenex.muetubepre.config.AppConfig

/** Drawable states of the minimised main player's play/pause (morph) buttons. */
class MorphButtonStates {
    companion object {
        fun getPlayingState(): IntArray = AppConfig.stateArrayPause
        fun getStoppedState(): IntArray = AppConfig.stateArrayPlay
    }
}
