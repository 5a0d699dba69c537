/*
 * Renders a video-on-demand browser with a category panel on the left and a searchable poster grid
 * on the right, all driven by the view model's uiState. VodScreen reads that state and shows a
 * spinner, an error with retry, or the layout. It routes every user action back to the view model,
 * while VodLayout and the card and row composables only receive values and callbacks. Favorites
 * are reloaded on entry and on each resume. Choosing a blocked category opens a PIN dialog and
 * selects the category only after verifyPin accepts the PIN.
 */
package com.dravinex.iptv.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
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
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImage
import com.dravinex.iptv.domain.model.VodCategory
import com.dravinex.iptv.domain.model.VodStream
import com.dravinex.iptv.ui.components.PinDialog
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvBorder
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvSurface
import com.dravinex.iptv.ui.theme.NvSurfaceElevated
import com.dravinex.iptv.ui.theme.NvTextDisabled
import com.dravinex.iptv.ui.theme.NvTextPrimary

@Composable
fun VodScreen(
    title: String = "Film",
    onBack: () -> Unit,
    onShowDetail: (streamId: Int) -> Unit,
    viewModel: VodViewModel = hiltViewModel(),
) {
    // One snapshot of the view model's uiState feeds every branch below, so loading, error and
    // list data on screen always come from the same read.
    val state = viewModel.uiState

    // Refresh favorites on entry and every time the screen is resumed
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on lifecycleOwner: if the owner changes, onDispose unregisters the old
    // observer and the block runs again with a fresh refresh and a new observer.
    DisposableEffect(lifecycleOwner) {
        // This call covers first entry. If the owner is already resumed, addObserver also delivers
        // ON_RESUME to the new observer, so entry can trigger a second refresh.
        viewModel.refreshFavorites()
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refreshFavorites()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the effect leaves composition stops later resumes from
        // calling into this view model.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // A non-null value both shows the PIN dialog and holds the category to select once the PIN is
    // accepted. Null means no dialog.
    var pinDialogCategory by remember { mutableStateOf<VodCategory?>(null) }
    // This flag drives the dialog's error display. It is cleared whenever the dialog opens or
    // closes, so a failed attempt never shows up in the next dialog.
    var pinError by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NvBackground)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The order of the branches matters: isLoading is checked first, so the spinner wins even
        // if an error is also set, and the layout appears only when neither applies.
        when {
            state.isLoading -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = NvCyan,
            )
            state.error != null -> ErrorMessage(
                message = state.error,
                onRetry = { viewModel.loadData() },
                modifier = Modifier.align(Alignment.Center),
            )
            else -> VodLayout(
                title = title,
                categories = state.categories,
                selectedCategory = state.selectedCategory,
                isFavoritesSelected = state.isFavoritesSelected,
                onCategorySelected = { category ->
                    if (viewModel.isCategoryBlocked(category)) {
                        // The category is held here instead of being selected, so the current
                        // selection stays unchanged until a correct PIN arrives.
                        pinDialogCategory = category
                        pinError = false
                    } else {
                        // Unblocked choices, including null for "Tutte", go straight to the view
                        // model.
                        viewModel.selectCategory(category)
                    }
                },
                onFavoritesSelected = { viewModel.selectFavorites() },
                streams = state.filteredStreams,
                watchedStreamIds = state.watchedStreamIds,
                favoriteStreamIds = state.favoriteStreamIds,
                searchQuery = state.searchQuery,
                onSearch = { viewModel.search(it) },
                onBack = onBack,
                onShowDetail = onShowDetail,
                onToggleFavorite = { viewModel.toggleFavorite(it) },
            )
        }
    }

    // Composed after the Box, the dialog draws over the layout and stays open as long as
    // pinDialogCategory is non-null.
    pinDialogCategory?.let { category ->
        PinDialog(
            title = "Categoria bloccata",
            isError = pinError,
            onConfirm = { pin ->
                if (viewModel.verifyPin(pin)) {
                    // The category captured when the dialog opened is the one selected, even if
                    // the state changed in the meantime.
                    viewModel.selectCategory(category)
                    pinDialogCategory = null
                    pinError = false
                } else {
                    // On a wrong PIN the dialog stays open with the error shown, so the user can
                    // try again.
                    pinError = true
                }
            },
            onDismiss = {
                pinDialogCategory = null
                pinError = false
            },
        )
    }
}

/**
 * A stateless layout: a header row with back button and title, then a row split into the category
 * panel and the search-and-grid panel. Every change is reported through the callbacks.
 */
@Composable
private fun VodLayout(
    title: String,
    categories: List<VodCategory>,
    selectedCategory: VodCategory?,
    isFavoritesSelected: Boolean,
    onCategorySelected: (VodCategory?) -> Unit,
    onFavoritesSelected: () -> Unit,
    streams: List<VodStream>,
    watchedStreamIds: Set<Int>,
    favoriteStreamIds: Set<Int>,
    searchQuery: String,
    onSearch: (String) -> Unit,
    onBack: () -> Unit,
    onShowDetail: (streamId: Int) -> Unit,
    onToggleFavorite: (Int) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 12.dp)) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "Indietro",
                    tint = NvCyan,
                )
            }
            Text(
                text = title,
                style = MaterialTheme.typography.headlineSmall,
                color = NvCyan,
            )
        }

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The weights 0.22 and 0.78 add up to 1, so the two panels share whatever width is
            // left after the 12dp gap.
            Panel(modifier = Modifier.weight(0.22f)) {
                Text(
                    text = "Categorie",
                    style = MaterialTheme.typography.titleMedium,
                    color = NvCyan,
                    modifier = Modifier.padding(12.dp),
                )
                LazyColumn(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // "Preferiti" is a fixed first entry, highlighted only by isFavoritesSelected
                    // and handled by its own callback instead of onCategorySelected.
                    item {
                        CategoryRow(
                            name = "Preferiti",
                            isSelected = isFavoritesSelected,
                            onClick = onFavoritesSelected,
                        )
                    }
                    // "Tutte" is highlighted only when no category is selected and favorites are
                    // off, so it and "Preferiti" are never highlighted together.
                    item {
                        // A null category means "all categories"
                        CategoryRow(
                            name = "Tutte",
                            isSelected = selectedCategory == null && !isFavoritesSelected,
                            onClick = { onCategorySelected(null) },
                        )
                    }
                    // Rows are matched by categoryId, not by instance, so a reloaded category
                    // object with the same id still shows as selected.
                    items(categories) { category ->
                        CategoryRow(
                            name = category.categoryName,
                            isSelected = selectedCategory?.categoryId == category.categoryId,
                            onClick = { onCategorySelected(category) },
                        )
                    }
                }
            }
            Panel(modifier = Modifier.weight(0.78f)) {
                Column(modifier = Modifier.fillMaxSize()) {
                    // The field shows searchQuery from state and passes each edit to onSearch, so
                    // typed text appears only after the view model stores it.
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = onSearch,
                        placeholder = { Text("Cerca") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        colors = outlinedTextFieldColors(),
                    )
                    // Adaptive fits as many columns as possible at 140dp or wider each. For
                    // example, with 700dp available and 12dp spacing, (700 + 12) / (140 + 12) ≈
                    // 4.68 gives 4 columns, which then stretch to fill the width.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 140.dp),
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Watched and favorite flags are set-membership checks on streamId, so
                        // each card costs a hash lookup and not a list scan.
                        items(streams) { stream ->
                            VodCard(
                                stream = stream,
                                isWatched = stream.streamId in watchedStreamIds,
                                isFavorite = stream.streamId in favoriteStreamIds,
                                onClick = { onShowDetail(stream.streamId) },
                                onToggleFavorite = { onToggleFavorite(stream.streamId) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A rounded, full-height container shared by both sides of the layout. Callers set its width
 * through the modifier they pass in.
 */
@Composable
private fun Panel(
    modifier: Modifier = Modifier,
    content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit,
) {
    // clip comes before background so the translucent fill follows the 16dp rounded corners.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(NvSurface.copy(alpha = 0.92f)),
    ) {
        content()
    }
}

@Composable
private fun ErrorMessage(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier sets the position, centered in the screen's Box; the message and the
    // retry button are stacked and centered horizontally.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = message, color = NvRed)
        Spacer(modifier = Modifier.height(12.dp))
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = NvCyan),
        ) {
            Text("Riprova")
        }
    }
}

/**
 * Cyan border when focused and a neutral border otherwise; text and placeholder colors are the
 * same in both states, so only the border shows focus.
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
    unfocusedPlaceholderColor = NvTextDisabled,
)

// ---------------------------------------------------------------------------
// Shared VOD item composables
// ---------------------------------------------------------------------------

@Composable
internal fun VodCard(
    stream: VodStream,
    isWatched: Boolean,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
) {
    // clip comes before clickable, so the touch ripple stays inside the rounded corners. Padding
    // comes after clickable, so the whole card including its padding responds to taps.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(NvSurfaceElevated)
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // The 2:3 aspect ratio gives every poster the same height for a given column width,
            // and Crop fills that box whatever the image's proportions are. The surface background
            // shows while the image loads or if it fails.
            AsyncImage(
                model = stream.streamIcon,
                contentDescription = stream.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(NvSurface),
                contentScale = ContentScale.Crop,
            )
            // Favorite toggle button (top-right overlay)
            IconButton(
                onClick = onToggleFavorite,
                modifier = Modifier.align(Alignment.TopEnd),
            ) {
                // A filled red heart marks a favorite and a cyan outline a non-favorite. Tapping
                // it calls onToggleFavorite, not the card's onClick.
                Icon(
                    imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = "Preferito",
                    modifier = Modifier.size(24.dp),
                    tint = if (isFavorite) NvRed else NvCyan,
                )
            }
            // The watched badge overlays the poster's bottom-right corner, on a translucent
            // backdrop so it stays visible over bright artwork.
            if (isWatched) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = "Già visto",
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(8.dp)
                        .size(24.dp)
                        .background(NvBackground.copy(alpha = 0.7f), RoundedCornerShape(12.dp))
                        .padding(2.dp),
                    tint = NvCyan,
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Long titles are cut to two lines with an ellipsis, so cards in the same grid row keep
        // similar heights.
        Text(
            text = stream.name,
            style = MaterialTheme.typography.bodySmall,
            color = NvTextPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * A single selectable text row used for both the fixed entries and real categories. Only
 * isSelected changes its look.
 */
@Composable
internal fun CategoryRow(
    name: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Selection is shown by a faint cyan tint and cyan text, not by a border, so selected and
    // unselected rows keep the same size.
    val bg = if (isSelected) NvCyan.copy(alpha = 0.18f) else NvSurfaceElevated
    val textColor = if (isSelected) NvCyan else NvTextPrimary
    // clip comes before background and clickable, so both the fill and the ripple keep the 8dp
    // rounded shape. Padding comes last, so the whole padded area is tappable.
    Text(
        text = name,
        style = MaterialTheme.typography.bodyMedium,
        color = textColor,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
    )
}
