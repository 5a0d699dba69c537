/*
 * Builds the live TV browsing screen: a row of three panels holding the categories, a searchable
 * channel list with favorite toggles, and a preview of the selected channel with its program
 * guide. LiveTvScreen reads viewModel.uiState and shows a spinner, an error with a retry button,
 * or the panels. Each click goes back to the view model as a method call. The only local state is
 * the PIN dialog that gates blocked categories. The selected channel drives both the preview and
 * the play callback, which hands the channel's streamId outward. Guide times appear as local
 * HH:mm, taken from a UTC date-time string if it parses and from a seconds timestamp otherwise.
 */
package com.dravinex.iptv.ui.live

import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.dravinex.iptv.R
import com.dravinex.iptv.domain.model.EpgProgram
import com.dravinex.iptv.domain.model.LiveCategory
import com.dravinex.iptv.domain.model.LiveChannel
import com.dravinex.iptv.ui.components.PinDialog
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvBorder
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvSurface
import com.dravinex.iptv.ui.theme.NvSurfaceElevated
import com.dravinex.iptv.ui.theme.NvTextDisabled
import com.dravinex.iptv.ui.theme.NvTextPrimary
import com.dravinex.iptv.ui.theme.NvTextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * onPlayChannel receives the streamId of the channel selected at the last composition whenever the
 * preview's play action fires; the view model defaults to the Hilt-provided instance, so callers
 * normally pass only the callback.
 */
@Composable
fun LiveTvScreen(
    onPlayChannel: (Int) -> Unit,
    viewModel: LiveViewModel = hiltViewModel()
) {
    // Every lambda below reads from this snapshot, so onPlay acts on the selectedChannel that was
    // current when the screen last composed.
    val state = viewModel.uiState
    val lifecycleOwner = LocalLifecycleOwner.current
    // A non-null pinDialogCategory both opens the PIN dialog and remembers which blocked category
    // to select once the PIN is accepted; pinError marks that the last PIN entered was wrong.
    var pinDialogCategory by remember { mutableStateOf<LiveCategory?>(null) }
    var pinError by remember { mutableStateOf(false) }

    // Favorites are refreshed once when the effect starts and again on every ON_RESUME; a newly
    // added observer is replayed up to the owner's current state, so an already resumed owner also
    // delivers ON_RESUME at once.
    DisposableEffect(lifecycleOwner) {
        viewModel.refreshFavorites()
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refreshFavorites()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when lifecycleOwner changes and the effect
        // restarts, stops a screen that has left composition from triggering refreshes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NvBackground)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Branch order matters: isLoading is checked before error, so an error stays hidden while
        // a load runs, and the panels appear only when neither applies.
        when {
            state.isLoading -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = NvCyan
            )
            // Retry simply calls loadData again; the panels come back once the state reports no
            // loading and no error.
            state.error != null -> ErrorMessage(
                message = state.error,
                onRetry = { viewModel.loadData() },
                modifier = Modifier.align(Alignment.Center)
            )
            else -> ThreePanelLayout(
                categories = state.categories,
                selectedCategory = state.selectedCategory,
                isFavoritesSelected = state.isFavoritesSelected,
                onCategorySelected = { category ->
                    if (viewModel.isCategoryBlocked(category)) {
                        // A blocked category is not selected yet; it waits here, and the error
                        // flag left by any earlier failed attempt is cleared so the dialog opens
                        // clean.
                        pinDialogCategory = category
                        pinError = false
                    } else {
                        // Unblocked categories go straight through; the null sent by the "all"
                        // entry is also checked by isCategoryBlocked before it reaches here.
                        viewModel.selectCategory(category)
                    }
                },
                onFavoritesSelected = { viewModel.selectFavorites() },
                channels = state.filteredChannels,
                favoriteChannelIds = state.favoriteChannelIds,
                selectedChannel = state.selectedChannel,
                onChannelSelected = { viewModel.selectChannel(it) },
                onToggleFavorite = { viewModel.toggleFavorite(it) },
                searchQuery = state.searchQuery,
                onSearch = { viewModel.search(it) },
                epg = state.currentEpg,
                selectedChannelForPreview = state.selectedChannel,
                previewStreamUrl = state.previewStreamUrl,
                onPlay = {
                    state.selectedChannel?.let { onPlayChannel(it.streamId) }
                }
            )
        }
    }

    if (pinDialogCategory != null) {
        // Copying the category into a local lets the confirm callback keep selecting it even after
        // pinDialogCategory is set back to null.
        val category = pinDialogCategory!!
        PinDialog(
            title = "Categoria bloccata",
            isError = pinError,
            onConfirm = { pin ->
                if (viewModel.verifyPin(pin)) {
                    // On a correct PIN the waiting category is selected first, and only then is
                    // the dialog closed and the error reset.
                    viewModel.selectCategory(category)
                    pinDialogCategory = null
                    pinError = false
                } else {
                    // A wrong PIN keeps the dialog open and only flips isError, so the user can
                    // try again.
                    pinError = true
                }
            },
            onDismiss = {
                pinDialogCategory = null
                pinError = false
            }
        )
    }
}

/**
 * Holds no state of its own: all data comes in as parameters and every action leaves through a
 * callback; LiveTvScreen passes the same channel as both selectedChannel and
 * selectedChannelForPreview.
 */
@Composable
private fun ThreePanelLayout(
    categories: List<LiveCategory>,
    selectedCategory: LiveCategory?,
    isFavoritesSelected: Boolean,
    onCategorySelected: (LiveCategory?) -> Unit,
    onFavoritesSelected: () -> Unit,
    channels: List<LiveChannel>,
    favoriteChannelIds: Set<Int>,
    selectedChannel: LiveChannel?,
    onChannelSelected: (LiveChannel) -> Unit,
    onToggleFavorite: (Int) -> Unit,
    searchQuery: String,
    onSearch: (String) -> Unit,
    epg: List<EpgProgram>,
    selectedChannelForPreview: LiveChannel?,
    previewStreamUrl: String?,
    onPlay: () -> Unit
) {
    // The weights 0.22, 0.38 and 0.40 add up to 1, so the panels split the width left after the
    // two 12dp gaps; with 1024dp available that leaves 1000dp, giving 220, 380 and 400dp.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Panel(
            modifier = Modifier.weight(0.22f)
        ) {
            Text(
                text = stringResource(R.string.nv_categories),
                color = NvCyan,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(12.dp)
            )
            LazyColumn(
                modifier = Modifier.padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                item {
                    // The favorites entry is highlighted only from isFavoritesSelected, whatever
                    // selectedCategory holds.
                    val selected = isFavoritesSelected
                    val bg = if (selected) NvCyan.copy(alpha = 0.18f) else NvSurfaceElevated
                    val text = if (selected) NvCyan else NvTextPrimary
                    Text(
                        text = "⭐ Favoriti",
                        color = text,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(bg)
                            .clickable { onFavoritesSelected() }
                            .padding(horizontal = 12.dp, vertical = 10.dp)
                    )
                }
                item {
                    // "All" is highlighted only when no category is selected and favorites mode is
                    // off, so it and the favorites entry never light up together.
                    val selected = selectedCategory == null && !isFavoritesSelected
                    val bg = if (selected) NvCyan.copy(alpha = 0.18f) else NvSurfaceElevated
                    val text = if (selected) NvCyan else NvTextPrimary
                    Text(
                        text = stringResource(R.string.nv_all_categories),
                        color = text,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(bg)
                            .clickable { onCategorySelected(null) }
                            .padding(horizontal = 12.dp, vertical = 10.dp)
                    )
                }
                // A category row is highlighted by equality with selectedCategory rather than by
                // an id; the items carry no keys, so rows are identified by their position.
                items(categories) { category ->
                    CategoryRow(
                        name = category.categoryName,
                        isSelected = category == selectedCategory,
                        onClick = { onCategorySelected(category) }
                    )
                }
            }
        }

        Panel(
            modifier = Modifier.weight(0.38f)
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // The field shows searchQuery from state and forwards each keystroke to onSearch,
                // so the typed text appears only after the state comes back with it.
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = onSearch,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    placeholder = { Text("Cerca canali") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                    colors = outlinedTextFieldColors()
                )

                LazyColumn(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Selection and favorite status are both matched by streamId, so a channel
                    // keeps its highlight and heart even if the list is rebuilt from new objects.
                    items(channels) { channel ->
                        ChannelRow(
                            channel = channel,
                            isSelected = selectedChannel?.streamId == channel.streamId,
                            isFavorite = channel.streamId in favoriteChannelIds,
                            onClick = { onChannelSelected(channel) },
                            onToggleFavorite = { onToggleFavorite(channel.streamId) }
                        )
                    }
                }
            }
        }

        Panel(
            modifier = Modifier.weight(0.40f)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp)
            ) {
                // The preview takes weight 1 and the guide weight 1.2, so the height left after
                // the title and spacers splits 1:1.2; for example, 440dp becomes 200dp of preview
                // and 240dp of guide.
                PreviewBox(
                    channel = selectedChannelForPreview,
                    streamUrl = previewStreamUrl,
                    onPlay = onPlay,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                )

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = stringResource(R.string.nv_tv_guide),
                    color = NvCyan,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(modifier = Modifier.height(8.dp))

                LazyColumn(
                    modifier = Modifier.weight(1.2f),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    items(epg) { program ->
                        EpgRow(program = program)
                    }
                }
            }
        }
    }
}

/**
 * Clips to rounded corners before painting the 92% opaque surface, so the background follows the
 * curve; fillMaxHeight keeps all three panels the same height, and the ColumnScope receiver lets
 * content use weight.
 */
@Composable
private fun Panel(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(NvSurface.copy(alpha = 0.92f))
    ) {
        content()
    }
}

@Composable
private fun CategoryRow(
    name: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Uses the same selected and unselected colors as the fixed favorites and "all" entries, so
    // every entry in the category list looks alike.
    val bg = if (isSelected) NvCyan.copy(alpha = 0.18f) else NvSurfaceElevated
    val textColor = if (isSelected) NvCyan else NvTextPrimary

    Text(
        text = name,
        color = textColor,
        style = MaterialTheme.typography.bodyMedium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}

/**
 * A tap anywhere on the row selects the channel, while the heart IconButton takes its own tap and
 * only toggles the favorite.
 */
@Composable
private fun ChannelRow(
    channel: LiveChannel,
    isSelected: Boolean,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit
) {
    val bg = if (isSelected) NvCyan.copy(alpha = 0.18f) else NvSurfaceElevated

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The image is clipped and given an NvSurface background, so a missing or failed icon
        // still leaves a 48dp square that keeps the rows aligned.
        AsyncImage(
            model = channel.streamIcon,
            contentDescription = null,
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(NvSurface),
            contentScale = ContentScale.Fit
        )

        // Weight 1 makes the text column fill the space between the icon and the heart, which lets
        // a long name be cut with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
        Text(
            text = channel.name,
            color = if (isSelected) NvCyan else NvTextPrimary,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
            Text(
                text = "ID: ${channel.streamId}",
                color = NvTextSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // A favorite shows a filled red heart and a non-favorite a cyan outline, both driven by
        // the isFavorite flag computed from favoriteChannelIds.
        IconButton(onClick = onToggleFavorite) {
            Icon(
                imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                contentDescription = "Preferito",
                tint = if (isFavorite) NvRed else NvCyan,
                modifier = Modifier.size(22.dp)
            )
        }
    }
}

/**
 * There are three states: a channel with a stream URL gets the live player with its name overlaid,
 * a channel without one gets its icon, name and a play button, and anything else gets a prompt,
 * including a URL with no channel; the whole box triggers onPlay only while a channel is present.
 */
@Composable
private fun PreviewBox(
    channel: LiveChannel?,
    streamUrl: String?,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(NvSurface)
            .clickable(enabled = channel != null, onClick = onPlay),
        contentAlignment = Alignment.Center
    ) {
        when {
            streamUrl != null && channel != null -> {
                PreviewPlayer(url = streamUrl, modifier = Modifier.fillMaxSize())
                // Drawn after the player, so it sits on top at the bottom-left; the padding,
                // background, padding order leaves a 12dp margin outside the translucent chip and
                // 8 by 4dp inside it.
                Text(
                    text = channel.name,
                    color = NvTextPrimary,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(12.dp)
                        .background(NvBackground.copy(alpha = 0.6f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                )
            }
            channel != null -> {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    AsyncImage(
                        model = channel.streamIcon,
                        contentDescription = null,
                        modifier = Modifier
                            .size(120.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(NvSurfaceElevated)
                            .padding(12.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = channel.name,
                        color = NvTextPrimary,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Calls the same onPlay as the surrounding box; as an inner clickable, the
                    // button handles its own tap.
                    Button(
                        onClick = onPlay,
                        colors = ButtonDefaults.buttonColors(containerColor = NvRed, contentColor = NvTextPrimary),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        Text(stringResource(R.string.nv_play))
                    }
                }
            }
            else -> {
                Text(
                    text = "Seleziona un canale",
                    color = NvTextSecondary
                )
            }
        }
    }
}

/**
 * Keeps one ExoPlayer per URL, feeds it the stream and attaches it to a PlayerView that has no
 * on-screen controls.
 */
@OptIn(UnstableApi::class)
@Composable
private fun PreviewPlayer(url: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on url, so a new URL builds a fresh player; playWhenReady starts playback as soon as
    // the media is prepared.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            playWhenReady = true
        }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // The effect runs on first composition and whenever url changes. onDispose releases the player
    // when the preview leaves composition or before the next url's effect starts, so at most one
    // preview player is alive here. The preview pauses while the screen is stopped and plays again
    // when it starts.
    DisposableEffect(url) {
        // The media item is set and prepared inside the effect, so loading starts only once this
        // player is in composition and stops when it is released.
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.play()
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) player.pause()
            if (event == Lifecycle.Event.ON_START) player.play()
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            player.release()
        }
    }

    // The factory builds the PlayerView once; update reattaches it on each recomposition, so when
    // the URL changes the same view switches to the new player.
    AndroidView(
        factory = {
            PlayerView(context).apply {
                useController = false
                // RESIZE_MODE_FIT keeps the video's aspect ratio inside the box and letterboxes
                // any leftover space.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        },
        modifier = modifier,
        update = { view ->
            view.player = player
        }
    )
}

/**
 * The nowPlaying flag tints both the title and the background cyan, so the current program stands
 * out in the guide.
 */
@Composable
private fun EpgRow(program: EpgProgram) {
    val isNow = program.nowPlaying
    val titleColor = if (isNow) NvCyan else NvTextPrimary

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (isNow) NvCyan.copy(alpha = 0.10f) else NvSurfaceElevated)
            .padding(8.dp)
    ) {
        // A null title shows a dash, so every row keeps its height.
        Text(
            text = program.title ?: "—",
            color = titleColor,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Text(
            text = formatEpgRange(program),
            color = NvTextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Shows the message in red above a retry button; the caller decides where it sits and what retry
 * does.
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
            color = NvRed
        )
        Spacer(modifier = Modifier.height(12.dp))
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = NvCyan)
        ) {
            Text(stringResource(R.string.nv_retry))
        }
    }
}

/**
 * Each end is resolved separately, so the start may come from the date-time string while the end
 * falls back to the timestamp; if neither is usable for either end, the text reads "--:-- -
 * --:--".
 */
private fun formatEpgRange(program: EpgProgram): String {
    val start = parseEpgTime(
        timestampSeconds = program.startTimestamp,
        rawDateTime = program.start
    )
    val end = parseEpgTime(
        timestampSeconds = program.stopTimestamp,
        rawDateTime = program.end
    )
    return "$start - $end"
}

private fun parseEpgTime(timestampSeconds: Long?, rawDateTime: String?): String {
    // The date-time string wins whenever it parses; if it is null or fails to parse, control falls
    // through to the timestamp.
    rawDateTime?.let { value ->
        parseUtcTimeString(value)?.let { return it }
    }

    if (timestampSeconds != null) {
        // The timestamp is in seconds and Date expects milliseconds: 3600 becomes 3,600,000 ms,
        // one hour after the epoch, printed as 01:00 in a UTC device zone or 02:00 at UTC+1.
        return SimpleDateFormat("HH:mm", Locale.getDefault()).apply {
            timeZone = TimeZone.getDefault()
        }.format(Date(timestampSeconds * 1000))
    }

    // Returned only when the string is missing or unreadable and no timestamp is available.
    return "--:--"
}

/**
 * Reads the value as a UTC time in yyyy-MM-dd HH:mm:ss form and rewrites it as HH:mm in the device
 * zone; a value ending in 18:30:00 shows as 19:30 at UTC+1.
 */
private fun parseUtcTimeString(value: String): String? {
    return try {
        // New formatters are built on every call, so no SimpleDateFormat instance is shared
        // between rows.
        val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val date = parser.parse(value) ?: return null
        SimpleDateFormat("HH:mm", Locale.getDefault()).apply {
            timeZone = TimeZone.getDefault()
        }.format(date)
    } catch (_: Exception) {
        // Any parse error becomes null, which makes parseEpgTime try the timestamp instead.
        null
    }
}

/**
 * Keeps the search field readable on the dark panels: text is always primary, the container is
 * elevated, and the border turns cyan only while the field is focused.
 */
@Composable
private fun outlinedTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = NvTextPrimary,
    unfocusedTextColor = NvTextPrimary,
    focusedContainerColor = NvSurfaceElevated,
    unfocusedContainerColor = NvSurfaceElevated,
    focusedBorderColor = NvCyan,
    unfocusedBorderColor = NvBorder,
    focusedPlaceholderColor = NvTextDisabled,
    unfocusedPlaceholderColor = NvTextDisabled
)
