/*
 * Reports this device to the panel every five minutes and turns the panel's answer into an update
 * prompt. start launches one loop per user on an IO coroutine. On each turn, send builds a JSON
 * body from the user, the device, the installed version, the VPN state and the watching fields
 * that setWatching and clearWatching keep, posts it, and reads an optional update object. A new
 * version goes to offer, which prompts on the activity that setCurrentActivity last stored, or
 * parks the update in pendingUpdate until an activity is set. The offered field stops the same
 * version from being prompted again on later beats.
 */
package com.fenvoro.iptv.api

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import com.fenvoro.iptv.vpn.VpnManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The periodic heartbeat to the panel (its api/heartbeat, as the app's PanelApi sends it): the
 * user, the device, the app version, the VPN and what is being watched. An update in the answer is
 * offered once on the activity in front, or on the next one to come to the front.
 */
object HeartbeatService {
    private const val TAG = "HeartbeatService"
    private const val PANEL_URL = "http://panel.example:3456/api/heartbeat"
    /**
     * Five minutes: 5 × 60 000 = 300 000 ms, counted from the end of one send to the start of the
     * next.
     */
    private const val INTERVAL_MS = 5 * 60_000L

    /**
     * SupervisorJob keeps a failing loop from cancelling the scope, so later start calls can still
     * launch. Dispatchers.IO lets send block on the HTTP call.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    private val gson = Gson()
    private var job: Job? = null
    private var username: String? = null
    @Volatile private var currentActivity: Activity? = null
    @Volatile private var context: Context? = null
    @Volatile private var cachedVersion: String? = null
    @Volatile private var watchingTitle: String? = null
    @Volatile private var watchingType: String? = null
    @Volatile private var watchingSince: Long? = null
    /**
     * The version last handed to the updater. send skips any answer that names it, so each version
     * is prompted once per process.
     */
    @Volatile private var offered: String? = null
    /**
     * An update that arrived while no activity was set; the next non-null setCurrentActivity takes
     * it.
     */
    @Volatile private var pendingUpdate: Update? = null

    private class Update(val version: String, val path: String, val size: Long)

    /** Starts the heartbeat for this user: the first at once, then every five minutes. */
    fun start(username: String) {
        /**
         * A second call for the same user while the loop is alive does nothing. A different user
         * cancels the old loop, so only one loop beats at a time.
         */
        if (job?.isActive == true && this.username == username) return
        job?.cancel()
        this.username = username
        job = scope.launch {
            while (isActive) {
                // The first heartbeat goes out at once, before the first delay.
                send(username)
                delay(INTERVAL_MS)
            }
        }
    }

    fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity
        if (activity != null) {
            context = activity.applicationContext
            // Cleared before offer, which parks the update again if the activity has become null
            // in the meantime.
            pendingUpdate?.let { pendingUpdate = null; offer(it) }
        }
    }

    private fun offer(update: Update) {
        // With no activity set, the update is parked, replacing any update parked earlier.
        val activity = currentActivity ?: run { pendingUpdate = update; return }
        // Marked before prompting, so a beat that arrives during the prompt does not offer the
        // same version again.
        offered = update.version
        AppUpdater.promptAndUpdate(activity, update.version, update.path, update.size)
    }

    fun setWatching(title: String, type: String) {
        // The start time is kept in whole seconds: 1 700 000 123 456 ms becomes 1 700 000 123.
        watchingTitle = title; watchingType = type; watchingSince = System.currentTimeMillis() / 1000
    }

    fun clearWatching() {
        watchingTitle = null; watchingType = null; watchingSince = null
    }

    fun clearCachedVersion() {
        // The next send reads the version again from the preferences or the package.
        cachedVersion = null
    }

    /** The installed version: the last update downloaded, else the package's own. */
    private fun appVersion(ctx: Context?): String {
        cachedVersion?.let { return it }
        val version = ctx?.let {
            it.getSharedPreferences("fenvoro_ota", Context.MODE_PRIVATE).getString("ota_version", null)
                ?: runCatching { it.packageManager.getPackageInfo(it.packageName, 0).versionName }.getOrNull()
        } ?: "unknown"
        // Only a lookup made with a context is cached, so an "unknown" caused by a missing context
        // is retried on the next beat.
        if (ctx != null) cachedVersion = version
        return version
    }

    private fun send(username: String) {
        // Before any activity has been set, this falls back to the VPN manager's context.
        val ctx = context ?: VpnManager.appContext
        val version = appVersion(ctx)
        val body = JsonObject().apply {
            addProperty("username", username)
            addProperty("device", "${Build.MANUFACTURER} ${Build.MODEL}")
            addProperty("app_version", version)
            addProperty("app_type", "fenvoro")
            addProperty("line", "ita")
            addProperty("vpn_connected", VpnManager.isConnected())
            addProperty("vpn_protocol", VpnManager.selectedProtocol.uppercase())
            addProperty("watching_title", watchingTitle)
            addProperty("watching_type", watchingType)
            // watching_since is sent only while something is being watched.
            watchingSince?.let { addProperty("watching_since", it) }
        }
        try {
            val request = Request.Builder().url(PANEL_URL)
                .post(gson.toJson(body).toRequestBody("application/json".toMediaType())).build()
            val answer = client.newCall(request).execute().use { r ->
                if (!r.isSuccessful) throw java.io.IOException("HTTP ${r.code}")
                // An empty body reads as an empty object, which simply means no update. A body
                // that is not an object throws and is logged below.
                JsonParser.parseString(r.body?.string() ?: "{}").asJsonObject
            }
            // Any missing or null part of the update ends the beat quietly.
            val update = answer.get("update")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
            val newVersion = update.get("version")?.takeIf { !it.isJsonNull }?.asString ?: return
            val url = update.get("url")?.takeIf { !it.isJsonNull }?.asString ?: return
            // There is nothing to offer when the panel names the running version or one already
            // offered.
            if (newVersion == version || newVersion == offered) return
            val size = update.get("size")?.takeIf { !it.isJsonNull }?.asLong ?: 0L
            // the updater downloads from its own host: it takes the file's path
            offer(Update(newVersion, if (url.startsWith("http")) URI(url).rawPath else url, size))
        } catch (e: Exception) {
            // Network, HTTP and parse errors only skip this beat; the loop keeps going.
            Log.w(TAG, "Heartbeat failed: ${e.message}")
        }
    }
}
