/*
 * Periodic background job that reports the user and VPN status to a server and acts on the reply.
 * doWork reads the stored username and the manager's current connection state, derives TCP or UDP
 * from the active profile name, saves that protocol in preferences, then sends the heartbeat. On
 * success it may post an update notification, runs each remote command in order, then posts each
 * message. A missing username or a failed call asks WorkManager to retry. Both notification kinds
 * share one channel, created on demand before each post.
 */
package com.dravinex.iptv.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dravinex.iptv.MainActivity
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.domain.model.RemoteCommand
import com.dravinex.iptv.domain.usecase.SendHeartbeatUseCase
import com.dravinex.iptv.openvpn.OpenVpnManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import de.blinkt.openvpn.core.ConnectionStatus

@HiltWorker
class HeartbeatWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val sendHeartbeatUseCase: SendHeartbeatUseCase,
    private val userPreferences: UserPreferences,
    private val openVpnManager: OpenVpnManager
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val username = userPreferences.username
        // With no stored username nothing is sent; retry lets WorkManager try again later instead
        // of ending the work as failed.
        if (username.isNullOrBlank()) return Result.retry()

        // Letto dal flow di stato del VPN manager
        val vpnState = openVpnManager.connectionState.value
        // The VPN counts as connected only at LEVEL_CONNECTED.
        val vpnConnected = vpnState.level == ConnectionStatus.LEVEL_CONNECTED

        // Protocollo derivato dal profilo .ovpn effettivamente in uso.
        val vpnProtocol = resolveProtocol(vpnState.connectedProfileName)
        // The protocol is saved before sending, so it is stored even when the heartbeat later
        // fails.
        userPreferences.vpnProtocol = vpnProtocol

        // An update notice needs a URL. Commands run before messages, and a restart command ends
        // the process, so later commands and messages in that reply are not handled.
        return sendHeartbeatUseCase(username, vpnConnected, vpnProtocol).fold(
            onSuccess = { response ->
                response.update?.let { update ->
                    update.url?.let { url ->
                        showUpdateNotification(update.version, url, update.force)
                    }
                }
                response.commands.forEach { command -> handleCommand(command) }
                response.messages.forEach { message -> showMessageNotification(message) }
                Result.success()
            },
            onFailure = {
                Result.retry()
            }
        )
    }

    private fun showUpdateNotification(version: String?, url: String, force: Boolean) {
        val ctx = applicationContext
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createChannel(nm)

        val intent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_UPDATE_URL, url)
            putExtra(EXTRA_UPDATE_VERSION, version)
            putExtra(EXTRA_UPDATE_FORCE, force)
        }

        // Request code 0 keeps this PendingIntent apart from the message one (code 1); with
        // FLAG_UPDATE_CURRENT a newer update replaces the extras of the pending one.
        val pendingIntent = PendingIntent.getActivity(
            ctx, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val title = if (force) "Aggiornamento richiesto" else "Nuovo aggiornamento disponibile"
        val text = "Versione ${version ?: "nuova"} disponibile. Tocca per aggiornare."

        val notification = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        // A fixed id means a later update notification replaces an earlier one instead of
        // stacking.
        nm.notify(NOTIFICATION_ID_UPDATE, notification)
    }

    private fun showMessageNotification(message: String) {
        val ctx = applicationContext
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createChannel(nm)

        val intent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            ctx, 1, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Nuovo messaggio")
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // Identical message texts get the same id and replace each other, while different texts
        // stack; the sum is Int arithmetic and wraps for large hash codes.
        nm.notify(NOTIFICATION_ID_MESSAGE_BASE + message.hashCode(), notification)
    }

    private fun handleCommand(command: RemoteCommand) {
        Log.i("HeartbeatWorker", "Comando remoto ricevuto: id=${command.id}, action=${command.action}, payload=${command.payload}")
        // Action matching ignores case, e.g. "Restart" and "RESTART" both restart; a null action
        // falls to the else branch and is only logged.
        when (command.action?.lowercase()) {
            "restart" -> {
                val ctx = applicationContext
                val launchIntent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ctx.startActivity(launchIntent)
                // The process exits right after the launch activity is started, so this run of the
                // worker never returns a result.
                Runtime.getRuntime().exit(0)
            }
            "message" -> command.payload?.let { showMessageNotification(it) }
            "update" -> command.payload?.let { showUpdateNotification(null, it, false) }
            "clear_data" -> userPreferences.clear()
            else -> Log.w("HeartbeatWorker", "Azione comando non gestita: ${command.action}")
        }
    }

    private fun createChannel(nm: NotificationManager) {
        // Channels exist only from API 26, so on older versions notifications are posted without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Heartbeat", NotificationManager.IMPORTANCE_DEFAULT).apply {
                    description = "Notifiche aggiornamenti e messaggi dal pannello"
                }
            )
        }
    }

    companion object {
        const val WORK_NAME = "heartbeat_worker"
        /**
         * Keys under which the update notification's intent carries the URL, version and force
         * flag.
         */
        const val EXTRA_UPDATE_URL = "update_url"
        const val EXTRA_UPDATE_VERSION = "update_version"
        const val EXTRA_UPDATE_FORCE = "update_force"
        private const val TAG = "HeartbeatWorker"
        private const val CHANNEL_ID = "dravinex_heartbeat"
        private const val NOTIFICATION_ID_UPDATE = 9001
        private const val NOTIFICATION_ID_MESSAGE_BASE = 9100

        /**
         * Determina il protocollo (TCP/UDP) dal nome del profilo .ovpn.
         */
        private fun resolveProtocol(profileName: String?): String {
            if (profileName.isNullOrBlank()) return "UDP"
            val lower = profileName.uppercase()
            // TCP wins only when UDP is absent, e.g. "srv-tcp-443" uppercases to SRV-TCP-443 and
            // gives TCP, while "TCP_UDP" or a name with neither gives UDP.
            return when {
                lower.contains("TCP") && !lower.contains("UDP") -> "TCP"
                lower.contains("UDP") -> "UDP"
                else -> "UDP"
            }
        }
    }
}
