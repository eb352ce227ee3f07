package `in`.beltenex.muetubepre.database.previousHistorytracks

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import h.b.q_2

class TrackViewModel constructor(application: Application) : AndroidViewModel(application) {

        /**
         * Every view model builds its own repository, which in turn fetches the shared database
         * instance.
         */
        private var repository: TrackEntityRepo? = TrackEntityRepo()

        public fun getTracks(): q_2<List<TrackEntityModel>>? {
                return repository?.observeTracks()
        }

        /**
         * Either argument or both may be given; a null or empty argument is ignored.
         */
        fun addTracks(
                track: TrackEntityModel? = null,
                tracks: List<TrackEntityModel>? = null
        ) {
                repository?.insert(track, tracks)
        }
}
