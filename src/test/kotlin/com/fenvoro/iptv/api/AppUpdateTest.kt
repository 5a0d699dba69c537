/*
 * Checks the update offer that a heartbeat brings when HomeActivity opens: the offer dialog is
 * accepted, the APK is downloaded into the app's external files directory and handed to the
 * package installer through the FileProvider. When installs from this app are not allowed, a
 * second dialog sends the user to the unknown-sources settings first, and home starts the install
 * once it is back in the foreground. The two tests use different users and versions.
 */
package com.fenvoro.iptv.api

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.nextStartedActivity
import com.dravinex.iptv.texts
import com.fenvoro.iptv.ui.HomeActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.DATA_DIR
import standin.PanelServer
import java.io.File

/** The heartbeat's update offer: prompt, download from the update host, install (or permission first). */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    @get:Rule val app = AppRule()
    /**
     * The bytes the update host serves; the download is compared against them.
     */
    private val apk = File(DATA_DIR, "DraviNex_update.apk").readBytes()

    /**
     * Home as the login opens it; the heartbeat it starts brings the offer (each version is offered
     * once in a process), which is accepted.
     */
    private fun acceptOffer(user: String, version: String): ActivityScenario<HomeActivity> {
        PanelServer.data.add("update", JsonObject().apply {
            addProperty("version", version); addProperty("url", "http://updates.example:3456/files/DraviNex_update.apk")
            // Advertises the real file length as the update's size.
            addProperty("size", apk.size)
        })
        val home = app.launch<HomeActivity>(Intent(appContext, HomeActivity::class.java).putExtra("username", user).putExtra("password", "x"))
        var offer: AlertDialog? = null
        awaitMain {
            // The latest dialog may be a different one, so only a dialog whose views contain the
            // offer title counts.
            offer = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { d -> d.window!!.decorView.texts().contains("Aggiornamento Disponibile") }
            offer != null
        }
        offer!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return home
    }

    /**
     * Where the downloaded update is expected: the app's external files directory.
     */
    private fun downloaded() = File(appContext.getExternalFilesDir(null), "DraviNex_update.apk")

    @Test fun theDownloadedUpdateIsHandedToTheInstaller() {
        // Installs from this app are allowed, so the install starts straight after the download.
        shadowOf(appContext.packageManager).setCanRequestPackageInstalls(true)
        val home = acceptOffer("demo", "3.1")
        var install: Intent? = null
        awaitMain { install = home.nextStartedActivity(); install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.dravinex.iptv.fileprovider", install!!.data!!.authority)
        assertTrue(apk.contentEquals(downloaded().readBytes()))
        // The accepted version is recorded under ota_version in fenvoro_ota.
        assertEquals("3.1", appContext.getSharedPreferences("fenvoro_ota", Context.MODE_PRIVATE).getString("ota_version", null))
    }

    @Test fun withoutThePermissionSettingsComeFirstAndHomeResumesTheInstall() {
        // Installs are not allowed, so the permission dialog must come before any install.
        shadowOf(appContext.packageManager).setCanRequestPackageInstalls(false)
        val home = acceptOffer("prova", "3.2")
        var ask: AlertDialog? = null
        awaitMain {
            ask = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { d -> d.window!!.decorView.texts().contains("Permesso Richiesto") }
            ask != null
        }
        ask!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var settings: Intent? = null
        awaitMain { settings = home.nextStartedActivity(); settings != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings!!.action)
        // back from the settings, with the permission given
        shadowOf(appContext.packageManager).setCanRequestPackageInstalls(true)
        // Stepping through STARTED then RESUMED replays the return from settings, which is when
        // home retries the install.
        home.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
        home.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        var install: Intent? = null
        awaitMain { install = home.nextStartedActivity(); install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
    }
}
