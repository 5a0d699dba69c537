/*
 * Runs an in-app self-update: a prompt dialog, a background APK download with a progress dialog,
 * then a hand-off to the system package installer. promptAndUpdate builds the first dialog on the
 * UI thread, and its only button calls downloadAndInstall, which streams the file on an IO
 * coroutine and then calls installApk on the main thread. On Android 8.0 and later, if the app may
 * not install packages, installApk stores the file in shared state and opens the settings screen.
 * The host activity must then call onActivityResumed so the stored install is retried. All dialogs
 * are built in code with no layout resources.
 */
package com.fenvoro.iptv.api

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A singleton, so the pending-install fields below are shared by every activity that calls into it
 * for the life of the process.
 */
object AppUpdater {

    private const val TAG = "AppUpdater"
    /**
     * Prefix joined directly onto the relative apkUrl in downloadAndInstall, with no separator
     * added.
     */
    private const val BASE_URL = "http://updates.example:3456"
    /**
     * Non-null only from the user tapping the settings button until the next onActivityResumed
     * call; its presence is what triggers the retried install.
     */
    private var pendingInstallFile: File? = null
    /**
     * Set and cleared together with pendingInstallFile.
     */
    private var pendingInstallActivity: Activity? = null

    // Shows the update prompt; confirming downloads and installs the APK
    fun promptAndUpdate(activity: Activity, version: String, apkUrl: String, size: Long) {
        // Posted to the UI thread so callers may invoke this from a background thread; any failure
        // while building the dialog is only logged, and no update starts.
        activity.runOnUiThread {
            try {
                val d = activity.resources.displayMetrics.density

                val layout = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    // Padding is given in dp and scaled by screen density; at density 2.0, 24 dp
                    // becomes 48 pixels.
                    setPadding((24*d).toInt(), (24*d).toInt(), (24*d).toInt(), (24*d).toInt())
                    setBackgroundColor(0xFF1A1A2E.toInt())
                }

                val iconTv = TextView(activity).apply {
                    text = "🔄"; textSize = 36f; gravity = Gravity.CENTER
                    setPadding(0, 0, 0, (8*d).toInt())
                }

                val titleTv = TextView(activity).apply {
                    text = "Aggiornamento Disponibile"
                    setTextColor(0xFF8B5CF6.toInt()); textSize = 18f
                    gravity = Gravity.CENTER; setTypeface(typeface, Typeface.BOLD)
                    setPadding(0, 0, 0, (12*d).toInt())
                }

                // Integer division by 1024*1024 floors the size: 52,428,800 bytes shows as 50 MB,
                // and 1,000,000 bytes shows as 0 MB; a size of zero or less hides the text.
                val sizeStr = if (size > 0) " (${size / 1048576} MB)" else ""
                val infoTv = TextView(activity).apply {
                    text = "Nuova versione v$version disponibile$sizeStr.\nL'aggiornamento verrà scaricato e installato automaticamente."
                    setTextColor(0xFFFFFFFF.toInt()); textSize = 14f
                    gravity = Gravity.CENTER
                }

                layout.addView(iconTv)
                layout.addView(titleTv)
                layout.addView(infoTv)

                // The dialog is not cancelable and has only a positive button, so it stays open
                // until the user starts the update.
                AlertDialog.Builder(activity)
                    .setView(layout)
                    .setPositiveButton("Aggiorna Ora") { _, _ ->
                        downloadAndInstall(activity, version, apkUrl)
                    }
                    .setCancelable(false)
                    .show()
            } catch (e: Exception) {
                Log.e(TAG, "Error showing update dialog: ${e.message}")
            }
        }
    }

    // Download APK in background with progress, then save version + install
    private fun downloadAndInstall(activity: Activity, version: String, apkUrl: String) {
        // apkUrl is appended as is, so it must carry its own leading slash, e.g. "/files/app.apk".
        val fullUrl = "$BASE_URL$apkUrl"
        // These are assigned later inside the UI-thread block, and the coroutine reads them
        // through safe calls, so progress that arrives before the dialog exists is simply dropped.
        var progressDialog: AlertDialog? = null
        var progressBar: ProgressBar? = null
        var progressText: TextView? = null

        // Show download progress dialog
        activity.runOnUiThread {
            val d = activity.resources.displayMetrics.density
            val layout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding((24*d).toInt(), (24*d).toInt(), (24*d).toInt(), (24*d).toInt())
                setBackgroundColor(0xFF1A1A2E.toInt())
                gravity = Gravity.CENTER
            }
            val titleTv = TextView(activity).apply {
                text = "⬇ Download in corso..."
                setTextColor(0xFF8B5CF6.toInt()); textSize = 16f
                gravity = Gravity.CENTER; setPadding(0, 0, 0, (16*d).toInt())
            }
            progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (8*d).toInt())
                max = 100; progress = 0
            }
            progressText = TextView(activity).apply {
                text = "0%"; setTextColor(0xFFFFFFFF.toInt()); textSize = 13f
                gravity = Gravity.CENTER; setPadding(0, (8*d).toInt(), 0, 0)
            }
            layout.addView(titleTv)
            layout.addView(progressBar as ProgressBar)
            layout.addView(progressText as TextView)

            progressDialog = AlertDialog.Builder(activity)
                .setView(layout).setCancelable(false).show()
        }

        // Download in background
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val url = URL(fullUrl)
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 15000
                conn.readTimeout = 30000
                conn.connect()

                // HttpURLConnection returns -1 when the length is unknown; in that case the loop
                // below writes the file but never updates the progress.
                val totalSize = conn.contentLength
                // FileOutputStream without append truncates, so each download overwrites the
                // previous file of the same name.
                val apkFile = File(activity.getExternalFilesDir(null), "DraviNex_update.apk")
                val input = conn.inputStream
                val output = FileOutputStream(apkFile)
                val buffer = ByteArray(8192)
                var downloaded = 0L
                var bytesRead: Int

                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    downloaded += bytesRead
                    if (totalSize > 0) {
                        // Multiplying before dividing keeps precision: 4,194,304 of 8,388,608
                        // bytes gives 419,430,400 / 8,388,608 = 50.
                        val pct = (downloaded * 100 / totalSize).toInt()
                        // Each 8 KB chunk switches to the main thread to update the views, when
                        // the total size is known.
                        withContext(Dispatchers.Main) {
                            progressBar?.progress = pct
                            progressText?.text = "$pct%"
                        }
                    }
                }
                output.flush(); output.close(); input.close(); conn.disconnect()

                Log.i(TAG, "APK downloaded: ${apkFile.absolutePath} (${apkFile.length()} bytes)")

                // Save version before install
                val prefs = activity.getSharedPreferences("fenvoro_ota", Context.MODE_PRIVATE)
                // The version is stored as soon as the file is written and before installing
                // begins, so it stays stored whether or not the user completes the install.
                prefs.edit().putString("ota_version", version).apply()
                HeartbeatService.clearCachedVersion()
                Log.i(TAG, "OTA version saved: $version")

                // Runs on the main thread because installApk may build a dialog and start an
                // activity.
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    installApk(activity, apkFile)
                }
            } catch (e: Exception) {
                // Any exception from connecting, reading or writing ends here: the progress dialog
                // is closed and an error dialog shows the message; a failure while showing that
                // dialog is swallowed.
                Log.e(TAG, "Download failed: ${e.message}")
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    try {
                        val d = activity.resources.displayMetrics.density
                        val layout = LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            setPadding((20*d).toInt(), (20*d).toInt(), (20*d).toInt(), (20*d).toInt())
                            setBackgroundColor(0xFF1A1A2E.toInt())
                        }
                        val msg = TextView(activity).apply {
                            text = "❌ Download fallito: ${e.message}"
                            setTextColor(0xFFEF4444.toInt()); textSize = 14f
                            gravity = Gravity.CENTER
                        }
                        layout.addView(msg)
                        AlertDialog.Builder(activity)
                            .setView(layout)
                            .setPositiveButton("OK", null)
                            .show()
                    } catch (_: Exception) {}
                }
            }
        }
    }

    // Install APK — handles "Unknown Sources" permission on API 26+
    private fun installApk(activity: Activity, apkFile: File) {
        // The per-app install permission exists only from API 26; older versions go straight to
        // doInstall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.packageManager.canRequestPackageInstalls()) {
                // Permission NOT granted — show dialog guiding user
                val d = activity.resources.displayMetrics.density
                val layout = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding((24*d).toInt(), (24*d).toInt(), (24*d).toInt(), (24*d).toInt())
                    setBackgroundColor(0xFF1A1A2E.toInt())
                }

                val iconTv = TextView(activity).apply {
                    text = "\u2699\ufe0f"; textSize = 36f
                    gravity = Gravity.CENTER; setPadding(0, 0, 0, (8*d).toInt())
                }

                val titleTv = TextView(activity).apply {
                    text = "Permesso Richiesto"
                    setTextColor(0xFFFFB74D.toInt()); textSize = 18f
                    gravity = Gravity.CENTER; setTypeface(typeface, Typeface.BOLD)
                    setPadding(0, 0, 0, (12*d).toInt())
                }

                val infoTv = TextView(activity).apply {
                    text = "Per installare l'aggiornamento, devi abilitare l'installazione da questa app.\n\n" +
                            "Clicca 'Apri Impostazioni', attiva il permesso e torna indietro. L'installazione partirà automaticamente."
                    setTextColor(0xFFFFFFFF.toInt()); textSize = 14f
                    gravity = Gravity.CENTER
                }

                layout.addView(iconTv)
                layout.addView(titleTv)
                layout.addView(infoTv)

                // "Annulla" only closes the dialog, stores nothing and leaves the downloaded file
                // in place.
                AlertDialog.Builder(activity)
                    .setView(layout)
                    .setPositiveButton("Apri Impostazioni") { _, _ ->
                        // Save pending install
                        pendingInstallFile = apkFile
                        pendingInstallActivity = activity
                        // Opens this package's own unknown-sources settings screen, identified by
                        // its package URI.
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                            data = Uri.parse("package:${activity.packageName}")
                        }
                        activity.startActivity(intent)
                    }
                    .setNegativeButton("Annulla", null)
                    .setCancelable(false)
                    .show()
                // Skips doInstall; from here the install can only resume through
                // onActivityResumed.
                return
            }
        }

        // Permission OK — install directly
        doInstall(activity, apkFile)
    }

    private fun doInstall(activity: Activity, apkFile: File) {
        try {
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the external files directory; otherwise this throws and the catch below shows a
            // toast.
            val uri = FileProvider.getUriForFile(
                activity, "${activity.packageName}.fileprovider", apkFile)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // Needed when the installer is started as a new task; read permission lets the
                // installer open the content URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Install failed: ${e.message}", e)
            Toast.makeText(activity, "Installazione non riuscita: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    // Resume a pending install when returning from settings
    fun onActivityResumed(activity: Activity) {
        // The field is read once and cleared before the post, so a second resume cannot start the
        // same install twice.
        val file = pendingInstallFile
        if (file != null) {
            pendingInstallFile = null
            pendingInstallActivity = null
            // Posted to the main looper 500 ms later, and it installs with the activity passed to
            // this call.
            Handler(Looper.getMainLooper()).postDelayed({
                doInstall(activity, file)
            }, 500)
        }
    }
}
