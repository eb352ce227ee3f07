/*
 * Gets the app database for App.activityRef, then runs DatabaseCleanupTask's cleanup inside a
 * single transaction on it.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase

internal object DatabaseOpenTask : Runnable {

    override fun run() {
        AppDatabase.getDatabase(App.activityRef)
        AppDatabase.getDatabase(App.activityRef).runInTransaction(DatabaseCleanupTask)
    }
}
