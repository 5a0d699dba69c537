/*
 * Checks what the application sets up at start: the heartbeat must be enqueued as unique work, and
 * WorkManager must use the app's own worker factory.
 */
package com.dravinex.iptv

import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.dravinex.iptv.workers.HeartbeatWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start (alone in its JVM, so WorkManager is the one this app started). */
@RunWith(RobolectricTestRunner::class)
class DraviNexApplicationTest {
    @Test fun theHeartbeatIsScheduledOnceThroughTheAppsWorkerFactory() {
        val app = ApplicationProvider.getApplicationContext<DraviNexApplication>()
        val workManager = WorkManager.getInstance(app)
        val infos = workManager.getWorkInfosForUniqueWork(HeartbeatWorker.WORK_NAME).get()
        // single() fails if zero or several works carry the name, so this also proves the
        // heartbeat was enqueued once.
        assertEquals(WorkInfo.State.ENQUEUED, infos.single().state)
        // Same instance, not an equal one; the cast reaches the configuration WorkManager was
        // initialised with.
        assertSame(app.workerFactory, (workManager as WorkManagerImpl).configuration.workerFactory)
    }
}
