/*
 * Starts the app's dependency graph and, on every process start, asks WorkManager for one periodic
 * HeartbeatWorker job. WorkManager builds its workers through the Hilt factory that
 * workManagerConfiguration supplies, so workers can receive injected dependencies.
 */
package com.dravinex.iptv

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.dravinex.iptv.workers.HeartbeatWorker
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class DraviNexApplication : Hilt_DraviNexApplication(), Configuration.Provider {

    /**
     * Hilt sets this during super.onCreate(), so it must not be read before that call returns.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        super.onCreate()
        scheduleHeartbeatWorker()
    }

    /**
     * WorkManager reads this because the application is its Configuration.Provider; the INFO level
     * drops WorkManager's verbose and debug log lines.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()

    private fun scheduleHeartbeatWorker() {
        // Fifteen minutes is the shortest interval WorkManager accepts for periodic work, and the
        // first run waits one minute after the job is enqueued.
        val workRequest = PeriodicWorkRequestBuilder<HeartbeatWorker>(
            repeatInterval = 15,
            repeatIntervalTimeUnit = TimeUnit.MINUTES
        )
            .setInitialDelay(1, TimeUnit.MINUTES)
            .build()

        // KEEP leaves any existing job with this unique name untouched, so calling this on every
        // launch neither resets its schedule nor adds duplicates.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "heartbeat_worker",
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
    }
}
