/*
 * Plays a stream full screen with Media3 ExoPlayer, or passes it to another installed video app
 * when the view model asks for an external player. PlayerScreen builds one player per composition
 * and loads the view model's URL into it. It reports duration and playback position back to the
 * view model, at dispose and every five seconds. Once the player is ready and the resume dialog is
 * closed with a positive saved position, it seeks there once; hasResumed keeps the state listener
 * and the effect from both seeking. TrackSelectionDialog reads and rewrites the player's track
 * selection parameters directly, while ResumeDialog only passes the user's choice to the view
 * model.
 */
package com.dravinex.iptv.ui.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.dravinex.iptv.ui.theme.NvAccent
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvTextPrimary
import com.dravinex.iptv.ui.theme.NvTextSecondary
import kotlinx.coroutines.delay

/**
 * Schermata player video full-screen con ExoPlayer.
 * Supporta play/pause, caricamento stream URL, scelta tracce audio/sottotitoli,
 * dialog "riprendi da dove eri rimasto?"
 */
@OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(onBack: () -> Unit, viewModel: PlayerViewModel = hiltViewModel()) {
    val context = LocalContext.current
    // A null URL means nothing is loaded: the player stays idle and a centred message is shown
    // instead.
    val streamUrl = viewModel.streamUrl
    // With the external player chosen, an installed app that takes video gets the stream and this
    // screen leaves; with none, the stream plays here.
    val handedOn = remember { streamUrl != null && viewModel.useExternalPlayer && openExternally(context, streamUrl) }
    // handedOn is remembered, so the handoff and startActivity run only on the first composition.
    // Returning early skips building the player, and LaunchedEffect calls onBack after composition
    // rather than during it.
    if (handedOn) {
        LaunchedEffect(Unit) { onBack() }
        return
    }
    // Remembered so the same player survives recomposition. With playWhenReady set, playback
    // starts as soon as prepare has buffered enough.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            playWhenReady = true
        }
    }

    // isReady goes true at the first STATE_READY and is never reset. hasResumed limits the jump to
    // the saved position to one, so later READY transitions after a seek or rebuffer do not jump
    // back.
    var isReady by remember { mutableStateOf(false) }
    var hasResumed by remember { mutableStateOf(false) }
    var showTrackDialog by remember { mutableStateOf(false) }

    // Keyed on streamUrl. Setup loads and prepares the media and attaches the listener; dispose
    // saves the final position and releases the player.
    DisposableEffect(streamUrl) {
        if (streamUrl != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(streamUrl))
            exoPlayer.prepare()
        }
        // This listener handles the case where the resume dialog was already closed before the
        // player first became ready.
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    // ExoPlayer reports C.TIME_UNSET as the duration when it is unknown, as with
                    // many live streams, and that value is passed on unchanged.
                    isReady = true
                    // Comunica la durata totale al ViewModel
                    viewModel.onDurationKnown(exoPlayer.duration)
                    // Riparte dalla posizione salvata (se dialog risolto con "Continua")
                    if (!hasResumed && !viewModel.showResumeDialog && viewModel.resumePositionMs > 0) {
                        exoPlayer.seekTo(viewModel.resumePositionMs)
                        hasResumed = true
                    }
                }
            }
        }
        exoPlayer.addListener(listener)
        // The position is read before release so the saved value is the last one the player held.
        onDispose {
            // Salva posizione finale
            viewModel.saveProgress(exoPlayer.currentPosition)
            exoPlayer.removeListener(listener)
            exoPlayer.release()
        }
    }

    // Salva progresso ogni 5 secondi
    LaunchedEffect(Unit) {
        // Runs until the screen leaves composition, when the coroutine is cancelled while
        // suspended in delay. A crash therefore loses at most about five seconds of progress.
        while (true) {
            delay(5000)
            viewModel.saveProgress(exoPlayer.currentPosition)
        }
    }

    // Parte dalla posizione salvata quando dialog "Continua" confermato
    LaunchedEffect(viewModel.showResumeDialog, isReady) {
        // Re-runs when the dialog flag or readiness changes. It covers "Continua" tapped after the
        // player is already ready, when no new STATE_READY event arrives. Example: ready at 1 s,
        // dialog closed at 4 s, so this effect does the seek and the listener never does.
        if (isReady && !viewModel.showResumeDialog && !hasResumed && viewModel.resumePositionMs > 0) {
            exoPlayer.seekTo(viewModel.resumePositionMs)
            hasResumed = true
        }
    }

    // ── Dialog riprendi/ricomincia ───────────────────────────────────────────
    if (viewModel.showResumeDialog) {
        // Nothing here pauses the player, so playback goes on under the dialog until the user
        // chooses.
        ResumeDialog(
            positionMs  = viewModel.resumePositionMs,
            onContinue  = { viewModel.onResumeChoice(true) },
            onRestart   = { viewModel.onResumeChoice(false) }
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NvBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        // The factory runs once and binds the view to the remembered player. The built-in
        // controller supplies play, pause and seeking, and RESIZE_MODE_FIT keeps the video's
        // aspect ratio inside the screen.
        AndroidView(
            factory = {
                PlayerView(context).apply {
                    player = exoPlayer
                    useController = true
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                    )
                }
            },
            modifier = Modifier.fillMaxSize(),
        )

        // Back
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart).padding(16.dp)) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Indietro", tint = Color.White)
        }

        // Selezione tracce audio/sottotitoli
        IconButton(
            onClick = { showTrackDialog = true },
            modifier = Modifier.align(Alignment.TopEnd).padding(16.dp)
        ) {
            Icon(Icons.Default.Settings, contentDescription = "Tracce", tint = Color.White)
        }

        // The dialog is composed only while the flag is set, so it reads the player's tracks as
        // they are at that moment.
        if (showTrackDialog) {
            TrackSelectionDialog(exoPlayer = exoPlayer, onDismiss = { showTrackDialog = false })
        }

        // With no URL the player never got a media item, so the video area stays empty behind this
        // text.
        if (streamUrl == null) {
            Text(
                "URL non disponibile",
                color = NvTextPrimary,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

private fun openExternally(context: Context, url: String): Boolean {
    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
    if (intent.resolveActivity(context.packageManager) == null) return false
    context.startActivity(intent)
    return true
}

@Composable
private fun ResumeDialog(
    positionMs: Long,
    onContinue: () -> Unit,
    onRestart: () -> Unit,
) {
    // Dismissing the dialog by tapping outside it or pressing back counts as choosing to restart.
    AlertDialog(
        onDismissRequest = onRestart,
        title = { Text("Riprendi visione", style = MaterialTheme.typography.titleLarge, color = NvTextPrimary) },
        text  = {
            Text(
                "Vuoi riprendere da dove eri rimasto?",
                style = MaterialTheme.typography.bodyMedium,
                color = NvTextSecondary,
            )
        },
        confirmButton = {
            TextButton(onClick = onContinue) {
                Text("Continua", color = NvAccent)
            }
        },
        dismissButton = {
            TextButton(onClick = onRestart) {
                Text("Ricomincia dall'inizio", color = NvTextSecondary)
            }
        },
    )
}

/**
 * Lists supported audio and subtitle tracks from the player's current groups. The groups are read
 * on each recomposition, but nothing observes the player, so track changes while the dialog is
 * open show only after another state change redraws it.
 */
@Composable
private fun TrackSelectionDialog(exoPlayer: ExoPlayer, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val groups = exoPlayer.currentTracks.groups
    val audioGroups = groups.filter { it.type == C.TRACK_TYPE_AUDIO }
    val textGroups = groups.filter { it.type == C.TRACK_TYPE_TEXT }
    // The player's parameters are not observable, so a copy in state redraws the choices.
    var parameters by remember { mutableStateOf(exoPlayer.trackSelectionParameters) }

    // Una traccia è selezionata se compare nell'override del suo gruppo
    fun isSelected(group: Tracks.Group, trackIndex: Int): Boolean {
        // Overrides are keyed by track group. A track counts as selected only under an explicit
        // override, so the player's automatic default shows no radio marked until the user picks
        // one.
        val override = parameters.overrides[group.mediaTrackGroup]
        return override?.trackIndices?.contains(trackIndex) == true
    }

    fun selectTrack(group: Tracks.Group, trackIndex: Int) {
        // Re-enabling the type undoes disableText for subtitles. setOverrideForType replaces any
        // override of that type, so at most one track per type is forced.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(group.type, false)
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, listOf(trackIndex)))
            .build()
        // Copying the new parameters into state is what makes the radio buttons redraw.
        parameters = exoPlayer.trackSelectionParameters
    }

    fun disableText() {
        // Clearing the text overrides as well means a later selectTrack starts from a single fresh
        // override.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .build()
        parameters = exoPlayer.trackSelectionParameters
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Chiudi")
            }
        },
        title = { Text("Tracce") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Shown when the player has no audio or text groups yet, for example before
                // preparation finishes.
                if (audioGroups.isEmpty() && textGroups.isEmpty()) {
                    Text("Nessuna traccia disponibile", color = NvTextPrimary)
                }

                if (audioGroups.isNotEmpty()) {
                    Text("Audio", style = MaterialTheme.typography.titleSmall)
                    audioGroups.forEachIndexed { groupIndex, group ->
                        for (trackIndex in 0 until group.length) {
                            // Unsupported tracks are skipped, but indices keep counting, so
                            // fallback labels still match positions within the group.
                            if (group.isTrackSupported(trackIndex)) {
                                val format = group.getTrackFormat(trackIndex)
                                // Fallback labels use 1-based positions counted within audioGroups
                                // only. The second track of the first audio group reads "Audio
                                // 1.2".
                                val label = format.label ?: "Audio ${groupIndex + 1}.${trackIndex + 1}"
                                // A known language is appended in brackets, so label "English"
                                // with language "en" becomes "English (en)".
                                val language = format.language?.let { " ($it)" } ?: ""
                                val selected = isSelected(group, trackIndex)
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { selectTrack(group, trackIndex) },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    RadioButton(selected = selected, onClick = { selectTrack(group, trackIndex) })
                                    Text(label + language, color = NvTextPrimary)
                                }
                            }
                        }
                    }
                }

                if (textGroups.isNotEmpty()) {
                    Text("Sottotitoli", style = MaterialTheme.typography.titleSmall)
                    // Read from the state copy rather than the player, so the marks follow the
                    // last change made here.
                    val textDisabled = parameters.disabledTrackTypes
                        .contains(C.TRACK_TYPE_TEXT)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { disableText() },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = textDisabled, onClick = { disableText() })
                        Text("Disattivati", color = NvTextPrimary)
                    }
                    textGroups.forEachIndexed { groupIndex, group ->
                        for (trackIndex in 0 until group.length) {
                            if (group.isTrackSupported(trackIndex)) {
                                val format = group.getTrackFormat(trackIndex)
                                val label = format.label ?: "Sottotitoli ${groupIndex + 1}.${trackIndex + 1}"
                                val language = format.language?.let { " ($it)" } ?: ""
                                // No track shows as selected while subtitles are disabled, so
                                // "Disattivati" and a track are never both marked.
                                val selected = isSelected(group, trackIndex) && !textDisabled
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { selectTrack(group, trackIndex) },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    RadioButton(selected = selected, onClick = { selectTrack(group, trackIndex) })
                                    Text(label + language, color = NvTextPrimary)
                                }
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * Truncates to whole seconds and adds hours only when there are any. For 3,725,000 ms that gives
 * 3725 s, so h=1, m=2, sec=5 and the result is "1:02:05"; 65,000 ms gives "01:05".
 */
private fun formatTime(ms: Long): String {
    val s = ms / 1000
    val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%02d:%02d".format(m, sec)
}
