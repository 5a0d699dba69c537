/*
 * Shows the detail page for one series, driven by SeriesDetailViewModel's uiState: a spinner while
 * loading, an error with a retry button, or a two-pane layout once detail is present.
 * SeriesDetailScreen reads that state and hands its fields and view-model method references down
 * to SeriesDetailLayout. The layout shows the cover and info on the left, and season chips, an
 * episode list and a play button on the right. Season selection, favorite toggling and episode
 * selection go back to the view model. Playback leaves the screen through onPlayEpisode with an
 * episode id and a container extension.
 */
package com.dravinex.iptv.ui.series.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.dravinex.iptv.domain.model.SeriesDetail
import com.dravinex.iptv.domain.model.SeriesEpisode
import com.dravinex.iptv.domain.model.SeriesSeason
import com.dravinex.iptv.ui.theme.NvBackground as nvBackground
import com.dravinex.iptv.ui.theme.NvCyan as nvCyan
import com.dravinex.iptv.ui.theme.NvGreen as nvGreen
import com.dravinex.iptv.ui.theme.NvRed as nvRed
import com.dravinex.iptv.ui.theme.NvSurface as nvSurface
import com.dravinex.iptv.ui.theme.NvSurfaceElevated as nvSurfaceElevated
import com.dravinex.iptv.ui.theme.NvTextPrimary as nvTextPrimary
import com.dravinex.iptv.ui.theme.NvTextSecondary as nvTextSecondary

/**
 * When the caller passes no view model, hiltViewModel() supplies one, so only the two navigation
 * callbacks must be given.
 */
@Composable
fun SeriesDetailScreen(
    onBack: () -> Unit,
    onPlayEpisode: (episodeId: String, extension: String) -> Unit,
    viewModel: SeriesDetailViewModel = hiltViewModel()
) {
    // The state is read once per composition, and every branch below works from this same
    // snapshot.
    val state = viewModel.uiState

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(nvBackground)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The branches are checked in order, so loading wins over an error and an error wins over
        // detail; when none holds, the box stays empty on the background colour.
        when {
            state.isLoading -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = nvCyan
                )
            }
            state.error != null -> {
                // Retry calls loadData again; whether the spinner shows depends on that call
                // setting isLoading in the state.
                ErrorMessage(
                    message = state.error,
                    onRetry = { viewModel.loadData() },
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            state.detail != null -> {
                // Method references are passed instead of the view model, so the layout stays
                // stateless apart from its own scroll position.
                SeriesDetailLayout(
                    detail = state.detail,
                    selectedSeason = state.selectedSeason,
                    onSeasonSelected = viewModel::selectSeason,
                    episodes = state.currentEpisodes,
                    watchedEpisodeIds = state.watchedEpisodeIds,
                    lastWatchedEpisodeId = state.lastWatchedEpisodeId,
                    isFavorite = state.isFavorite,
                    onBack = onBack,
                    onToggleFavorite = viewModel::toggleFavorite,
                    onEpisodeSelected = viewModel::onEpisodeSelected,
                    onPlayEpisode = onPlayEpisode
                )
            }
        }
    }
}

/**
 * Everything shown comes from parameters; each user action is reported back through the callbacks,
 * and nothing here changes the data itself.
 */
@Composable
private fun SeriesDetailLayout(
    detail: SeriesDetail,
    selectedSeason: Int?,
    onSeasonSelected: (SeriesSeason) -> Unit,
    episodes: List<SeriesEpisode>,
    watchedEpisodeIds: Set<String>,
    lastWatchedEpisodeId: String?,
    isFavorite: Boolean,
    onBack: () -> Unit,
    onToggleFavorite: () -> Unit,
    onEpisodeSelected: (String) -> Unit,
    onPlayEpisode: (String, String) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // Top Bar
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.Default.ArrowBack,
                    contentDescription = "Indietro",
                    modifier = Modifier.size(28.dp),
                    tint = nvCyan
                )
            }
            // The weighted spacer takes up all free width, pushing the favorite button to the far
            // end of the top bar.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onToggleFavorite) {
                Icon(
                    imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = "Preferito",
                    modifier = Modifier.size(28.dp),
                    tint = if (isFavorite) nvRed else nvCyan
                )
            }
        }

        // weight(1f) gives this row the height left under the top bar, which gives the episode
        // list inside it a bounded height.
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Left — Cover + Info
            Column(modifier = Modifier.weight(0.35f)) {
                // The poster keeps a 2:3 ratio at 35% of the row width; with a null cover the
                // nvSurface background shows as a placeholder.
                AsyncImage(
                    model = detail.info?.cover,
                    contentDescription = detail.info?.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(nvSurface),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = detail.info?.genre ?: "",
                    style = MaterialTheme.typography.bodyMedium,
                    color = nvCyan
                )
                // A missing rating is shown as a dash, for example "Valutazione: —".
                Text(
                    text = "Valutazione: ${detail.info?.rating ?: "—"}",
                    style = MaterialTheme.typography.bodySmall,
                    color = nvTextSecondary
                )
                Spacer(Modifier.height(8.dp))
                // The plot is capped at six lines with an ellipsis so a long text cannot push the
                // left column out of shape.
                Text(
                    text = detail.info?.plot ?: "",
                    style = MaterialTheme.typography.bodySmall,
                    color = nvTextSecondary,
                    maxLines = 6,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Right — Seasons + Episodes
            Column(
                modifier = Modifier.weight(0.65f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // "Serie TV" is the fallback title when info or its name is null.
                Text(
                    text = detail.info?.name ?: "Serie TV",
                    style = MaterialTheme.typography.headlineSmall,
                    color = nvCyan,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                // Season chips
                if (detail.seasons.isNotEmpty()) {
                    // The whole seasons block, heading included, appears only when the series has
                    // at least one season.
                    Text(
                        text = "Stagioni",
                        style = MaterialTheme.typography.titleMedium,
                        color = nvCyan
                    )
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // A chip is highlighted only when its seasonNumber equals selectedSeason,
                        // so a null selection highlights none; the tap passes the whole season
                        // object to the view model.
                        items(detail.seasons) { season ->
                            SeasonChip(
                                season = season,
                                isSelected = selectedSeason == season.seasonNumber,
                                onClick = { onSeasonSelected(season) }
                            )
                        }
                    }
                }

                Text(
                    text = "Episodi",
                    style = MaterialTheme.typography.titleMedium,
                    color = nvCyan
                )

                // The scroll state is remembered for as long as this layout stays in the
                // composition. If the screen goes back to loading or error, the layout is removed
                // and the position starts over.
                val listState = rememberLazyListState()

                // The effect is keyed on both the episodes and the last-watched id, so it runs
                // again when either changes and cancels any scroll still in progress.
                LaunchedEffect(episodes, lastWatchedEpisodeId) {
                    // Example: if the last-watched id matches the fourth episode, lastIdx is 3 and
                    // the list scrolls there. A null id or one from another season gives -1, and
                    // the list does not move.
                    val lastIdx = episodes.indexOfFirst { it.id == lastWatchedEpisodeId }
                    if (lastIdx >= 0) {
                        listState.animateScrollToItem(lastIdx)
                    }
                }

                // weight(1f) lets the list fill the height between the headings and the play
                // button, so the button stays visible under a long list.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A tap first reports the selection to the view model and then starts
                    // playback, using "mp4" when the episode has no container extension.
                    items(episodes) { ep ->
                        EpisodeRow(
                            episode = ep,
                            isWatched = ep.id in watchedEpisodeIds,
                            onClick = {
                                onEpisodeSelected(ep.id)
                                onPlayEpisode(ep.id, ep.containerExtension ?: "mp4")
                            }
                        )
                    }
                }

                // The play target is the first episode not yet watched, or the first episode when
                // all are watched. Example: e1 and e2 watched out of e1–e3 gives e3; with all
                // three watched it gives e1.
                val nextEpisode = episodes.firstOrNull { it.id !in watchedEpisodeIds }
                    ?: episodes.firstOrNull()
                // An empty episode list gives null, and then no play button is shown.
                if (nextEpisode != null) {
                    // Uses the same two-step order as tapping a row: selection first, then
                    // playback.
                    Button(
                        onClick = {
                            onEpisodeSelected(nextEpisode.id)
                            onPlayEpisode(nextEpisode.id, nextEpisode.containerExtension ?: "mp4")
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = nvCyan)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The icon has no content description because the "Riproduci" text
                            // next to it already names the action.
                            Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(20.dp))
                            Spacer(Modifier.width(6.dp))
                            Text("Riproduci")
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SeasonChip(
    season: SeriesSeason,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // A selected chip gets a faint cyan fill at 18% alpha with cyan text; other chips use the
    // raised surface colour with primary text.
    val bgColor = if (isSelected) nvCyan.copy(alpha = 0.18f) else nvSurfaceElevated
    val textColor = if (isSelected) nvCyan else nvTextPrimary
    val shape = RoundedCornerShape(20.dp)

    Surface(
        shape = shape,
        color = bgColor,
        modifier = Modifier.clickable(onClick = onClick)
    ) {
        Text(
            text = season.name ?: "Stagione ${season.seasonNumber}",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = textColor
        )
    }
}

@Composable
private fun EpisodeRow(
    episode: SeriesEpisode,
    isWatched: Boolean,
    onClick: () -> Unit
) {
    // The clip comes before the background and the clickable, so both follow the rounded corners.
    // The padding comes after the clickable, so the whole padded area responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(nvSurfaceElevated)
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The thumbnail has a fixed 80×50 size, so rows keep the same shape whether an image loads
        // or not.
        AsyncImage(
            model = episode.image,
            contentDescription = episode.title,
            modifier = Modifier
                .size(80.dp, 50.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(nvSurface),
            contentScale = ContentScale.Crop
        )
        // The weighted text column takes all the width left beside the thumbnail and the optional
        // check mark, so long text is cut off instead of pushing the icon out.
        Column(modifier = Modifier.weight(1f)) {
            // Missing number or title each become a dash, for example episode 3 with no title
            // reads "Ep. 3: —".
            Text(
                text = "Ep. ${episode.episodeNum ?: "—"}: ${episode.title ?: "—"}",
                style = MaterialTheme.typography.bodyMedium,
                color = nvTextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = episode.plot ?: "",
                style = MaterialTheme.typography.bodySmall,
                color = nvTextSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The check mark is added only for watched episodes; without it the text column grows into
        // the freed space.
        if (isWatched) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = "Già visto",
                modifier = Modifier.size(24.dp),
                tint = nvGreen
            )
        }
    }
}

/**
 * The modifier parameter lets the caller place the message, which the screen uses to centre it in
 * the box.
 */
@Composable
private fun ErrorMessage(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = message,
            color = nvRed
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The button only calls onRetry; any change to the message or the loading state has to
        // come from the state it is given.
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = nvCyan)
        ) {
            Text("Riprova")
        }
    }
}
