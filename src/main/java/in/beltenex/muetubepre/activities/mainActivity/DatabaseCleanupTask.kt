package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.l.VideoDownloadDao

/**
 * Cleans the download table; meant to run inside the transaction opened by DatabaseOpenTask.
 */
internal object DatabaseCleanupTask : Runnable {

    override fun run() {
        // cleanUp is an extension declared in VideoDownloadDao's scope, called with its defaults
        with(VideoDownloadDao) {
            // The surrounding with block is needed only to bring the cleanUp extension into scope.
            AppDatabase.getDatabase(App.activityRef).getVideoDownloadDao().cleanUp()
        }
    }
}
