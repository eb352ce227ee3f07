/*
 * Gives the UI the repo's one-shot track list and its insert, creating one repo per view model.
 */
package `in`.beltenex.muetubepre.database.previousHistorytracks

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.Single

class TrackViewModel constructor(application: Application) : AndroidViewModel(application) {

        private var repository: TrackEntityRepo? = TrackEntityRepo()

        public fun getTracks(): Single<List<TrackEntity>>? {
                return repository?.observeTracks()
        }

        fun addTracks(
                track: TrackEntity? = null,
                tracks: List<TrackEntity>? = null
        ) {
                // Returns before the write finishes, since the repo runs it on a background
                // executor.
                repository?.insert(track, tracks)
        }
}
