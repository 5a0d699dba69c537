/*
 * Movie detail screen fed by VodDetailViewModel's uiState, which holds the cached stream, the
 * loaded info, a favourite flag and an error text. While stream is null the screen shows only the
 * back button and the error text, if there is one. Once a stream is present it adds the favourite
 * toggle, the poster, the title, the info lines and the play button. Info fields appear as info
 * arrives, with the stream's icon and rating as fallbacks. Play hands onPlayVod the stream id, the
 * type "movie" and the container extension.
 */
package com.dravinex.iptv.ui.vod.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvSurface
import com.dravinex.iptv.ui.theme.NvTextPrimary
import com.dravinex.iptv.ui.theme.NvTextSecondary

/**
 * Screen for one movie: the stream from the cache, its info once loaded, the favourite toggle and
 * play, which passes the type "movie" and the stream's container extension.
 */
@Composable
fun VodDetailScreen(
    onBackClick: () -> Unit,
    onPlayVod: (streamId: Int, type: String, extension: String) -> Unit,
    viewModel: VodDetailViewModel = hiltViewModel()
) {
    val state = viewModel.uiState
    // Copied to a local val so the null checks below smart-cast; a property read through uiState
    // could not be smart-cast.
    val stream = state.stream

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(NvBackground)
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro", tint = NvCyan)
            }
            Spacer(Modifier.weight(1f))
            // The favourite toggle acts on a stream, so it stays hidden until one is loaded.
            if (stream != null) {
                IconButton(onClick = viewModel::toggleFavorite) {
                    Icon(
                        imageVector = if (state.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = "Preferito",
                        tint = if (state.isFavorite) NvRed else NvCyan
                    )
                }
            }
        }

        // With no stream, the box shows the error text, or an empty string when there is none.
        if (stream == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(state.error ?: "", color = NvTextSecondary)
            }
            // Leaves only the Column lambda, so the header row above stays on screen while the
            // details are skipped.
            return@Column
        }

        val info = state.info
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Uses info's movieImage when present and the list icon otherwise; at 180dp wide, the
            // 2:3 ratio makes the poster 270dp tall.
            AsyncImage(
                model = info?.movieImage ?: stream.streamIcon,
                contentDescription = stream.name,
                modifier = Modifier
                    .width(180.dp)
                    .aspectRatio(2f / 3f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(NvSurface),
                contentScale = ContentScale.Crop
            )
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = stream.name,
                    style = MaterialTheme.typography.headlineSmall,
                    color = NvCyan,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                InfoLine("Genere", info?.genre)
                // Falls back to the list entry's rating until info supplies one.
                InfoLine("Valutazione", info?.rating ?: stream.rating)
                InfoLine("Regia", info?.director)
                InfoLine("Cast", info?.cast)
                InfoLine("Uscita", info?.releaseDate)
                // Seconds become whole minutes by integer division: 5430 gives "90 min", and any
                // value under 60 gives "0 min".
                InfoLine("Durata", info?.durationSecs?.let { "${it / 60} min" })
                // Blank plots are dropped; long ones are cut to six lines with an ellipsis.
                info?.plot?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = NvTextSecondary, maxLines = 6, overflow = TextOverflow.Ellipsis)
                }
                Spacer(Modifier.height(8.dp))
                // A null containerExtension becomes an empty string, the same value the Player
                // route uses when ext is left out.
                Button(
                    onClick = { onPlayVod(stream.streamId, "movie", stream.containerExtension ?: "") },
                    colors = ButtonDefaults.buttonColors(containerColor = NvCyan, contentColor = NvBackground)
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                    Text("Riproduci")
                }
            }
        }
    }
}

/**
 * Draws nothing for null, empty or whitespace-only values, so a missing field leaves no bare label
 * behind.
 */
@Composable
private fun InfoLine(label: String, value: String?) {
    if (value.isNullOrBlank()) return
    Text("$label: $value", style = MaterialTheme.typography.bodyMedium, color = NvTextPrimary)
}
