/*
 * Keeps one named periodic job that runs DramaUpdateWorker, or cancels it. Callers pass the
 * notification switch and the interval. Each call replaces the schedule that was there before.
 */
package com.telriro.korindo.core.notification

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object DramaUpdateScheduler {
    private const val UNIQUE_WORK_NAME = "korindo_drama_updates_periodic"

    fun scheduleOrUpdate(context: Context, enabled: Boolean, intervalHours: Int) {
        val workManager = WorkManager.getInstance(context)

        if (!enabled) {
            workManager.cancelUniqueWork(UNIQUE_WORK_NAME)
            return
        }

        // Values below one are raised to one hour, so an interval of 0 or -3 becomes 1.
        val safeHours = intervalHours.coerceAtLeast(1).toLong()

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val request = PeriodicWorkRequestBuilder<DramaUpdateWorker>(
            safeHours, TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .build()

        // UPDATE changes the existing job under this name in place, rather than adding a second
        // copy.
        workManager.enqueueUniquePeriodicWork(
            UNIQUE_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }
}
