/*
 * Runs HeartbeatWorker directly through TestListenableWorkerBuilder with the application's worker
 * factory, so it is built with the app's own dependencies, then checks its Result, what
 * PanelServer received, and what it wrote to dravinex_user_prefs or posted as notifications. Every
 * test starts the local servers and saves a username first. The worker retries when that username
 * is missing or the panel cannot be reached, and succeeds otherwise. Tests shape the panel's
 * answer by editing PanelServer.data before the run, which drives the update, message and command
 * branches.
 */
package com.dravinex.iptv.workers

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.dravinex.iptv.DraviNexApplication
import com.dravinex.iptv.domain.model.VpnServer
import com.dravinex.iptv.openvpn.OpenVpnManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.DATA_DIR
import standin.PanelServer
import standin.StandIns
import java.io.File

/** The heartbeat worker, run through the app's HiltWorkerFactory against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class HeartbeatWorkerTest {
    /**
     * The real application is needed for its workerFactory, which supplies the worker's
     * dependencies.
     */
    private val app = ApplicationProvider.getApplicationContext<DraviNexApplication>()
    private val prefs = app.getSharedPreferences("dravinex_user_prefs", Context.MODE_PRIVATE)
    /**
     * A getter, so each read returns the notifications posted up to that point.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before fun start() {
        StandIns.start()
        // A saved username is the precondition for a heartbeat; withNoSavedUserItRetries removes
        // it again.
        prefs.edit().putString("username", "demo").commit()
    }

    private fun runWorker(): ListenableWorker.Result =
        runBlocking { TestListenableWorkerBuilder<HeartbeatWorker>(app).setWorkerFactory(app.workerFactory).build().doWork() }

    /**
     * Builds a panel command whose id and action are both the action name; a null payload is
     * stored by Gson as a JSON null.
     */
    private fun command(action: String, payload: String?) = JsonObject().apply {
        addProperty("id", action); addProperty("action", action); addProperty("payload", payload)
    }

    @Test fun withNoSavedUserItRetries() {
        // With no username the worker must retry and send no heartbeat at all.
        prefs.edit().clear().commit()
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertTrue(PanelServer.heartbeats.isEmpty())
    }

    @Test fun aFailedHeartbeatRetries() {
        // A panel URL with nothing listening behind it makes the request fail, which must also end
        // in retry.
        prefs.edit().putString("panel_url", "http://panel.example:3457/").commit()
        assertEquals(ListenableWorker.Result.retry(), runWorker())
    }

    @Test fun withNoTunnelTheVpnIsReportedDown() {
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // single() also proves exactly one heartbeat was sent.
        assertFalse(PanelServer.heartbeats.single().get("vpn_connected").asBoolean)
    }

    @Test fun itSendsTheTunnelsStateAndStoresTheAnswer() {
        val worker = TestListenableWorkerBuilder<HeartbeatWorker>(app).setWorkerFactory(app.workerFactory).build()
        // the device's VPN comes up on a TCP profile
        val ovpn = Base64.encodeToString(File(DATA_DIR, "vpn_black_tcp.ovpn").readBytes(), Base64.DEFAULT)
        OpenVpnManager(app).connect(VpnServer("Panel TCP", ovpn, null, null, null)).getOrThrow()
        // Drains the main looper so the tunnel's state changes are delivered before the heartbeat
        // reads them.
        shadowOf(Looper.getMainLooper()).idle()
        // With no vpn_protocol in the panel's answer, the TCP checked below can only come from the
        // running profile.
        PanelServer.data.remove("vpn_protocol")
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })

        val sent = PanelServer.heartbeats.single()
        assertTrue(sent.get("vpn_connected").asBoolean)
        assertEquals("TCP", sent.get("vpn_protocol").asString)
        // The panel's answer is stored: server address, login endpoints joined with |, protocol,
        // connection limit as a string, the client data and a positive last-heartbeat time.
        assertEquals("http://iptv-server.example:2805/", prefs.getString("api_server", null))
        assertEquals("http://iptv-server.example:2805/|http://login.example:2805/", prefs.getString("login_endpoints", null))
        assertEquals("TCP", prefs.getString("vpn_protocol", null))
        assertEquals("2", prefs.getString("max_connections", null))
        assertTrue(prefs.getString("heartbeat_client_data", null)!!.contains("Benvenuto"))
        assertTrue(prefs.getLong("heartbeat_last_time", 0) > 0)
    }

    @Test fun anUpdateAndMessagesBecomeNotifications() {
        // A forced update and two messages in the panel's answer.
        PanelServer.data.add("update", JsonObject().apply {
            addProperty("version", "2.0.0"); addProperty("url", "http://updates.example:3456/files/DraviNex_update.apk"); addProperty("force", true)
        })
        PanelServer.data.add("messages", JsonArray().apply {
            add(JsonObject().apply { addProperty("message", "Manutenzione stanotte") })
            add(JsonObject().apply { addProperty("message", "Nuovi canali") })
        })
        assertEquals(ListenableWorker.Result.success(), runWorker())

        // single() fails the test if the update notification was posted more or fewer than once.
        val update = notifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Aggiornamento richiesto" }
        // The tap intent opens MainActivity carrying the update URL, version and force flag as
        // extras.
        val tap = shadowOf(update.contentIntent).savedIntent
        assertEquals("com.dravinex.iptv.MainActivity", tap.component!!.className)
        assertEquals("http://updates.example:3456/files/DraviNex_update.apk", tap.getStringExtra(HeartbeatWorker.EXTRA_UPDATE_URL))
        assertEquals("2.0.0", tap.getStringExtra(HeartbeatWorker.EXTRA_UPDATE_VERSION))
        assertTrue(tap.getBooleanExtra(HeartbeatWorker.EXTRA_UPDATE_FORCE, false))
        val texts = notifications.filter { it.extras.getString(Notification.EXTRA_TITLE) == "Nuovo messaggio" }
            .map { it.extras.getString(Notification.EXTRA_TEXT) }.toSet()
        // One Nuovo messaggio notification per message, compared as a set so their order does not
        // matter.
        assertEquals(setOf("Manutenzione stanotte", "Nuovi canali"), texts)
        assertTrue(prefs.getString("heartbeat_update", null)!!.contains("2.0.0"))
    }

    @Test fun commandsAreCarriedOut() {
        // Four commands in order: message, update, reboot_tv and clear_data.
        PanelServer.data.add("commands", JsonArray().apply {
            add(command("message", "Ciao dal pannello"))
            add(command("update", "http://updates.example:3456/files/DraviNex_update.apk"))
            add(command("reboot_tv", null))
            add(command("clear_data", null))
        })
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertTrue(notifications.any { it.extras.getString(Notification.EXTRA_TEXT) == "Ciao dal pannello" })
        assertTrue(notifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Nuovo aggiornamento disponibile" })
        // reboot_tv is only logged as unhandled under the HeartbeatWorker tag.
        assertTrue(ShadowLog.getLogsForTag("HeartbeatWorker").any { it.msg.contains("non gestita: reboot_tv") })
        // clear_data wipes the saved user and the stored api_server.
        assertNull(prefs.getString("username", null))
        assertFalse(prefs.contains("api_server"))
    }
}
