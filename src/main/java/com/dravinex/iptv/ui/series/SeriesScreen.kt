/*
 * Renders a series browsing screen from a view model's state: a spinner while loading, an error
 * with a retry button, or a two-panel layout with categories on the left and a searchable poster
 * grid on the right. SeriesScreen reads uiState and hands plain values and view-model method
 * references down to SeriesLayout, which passes them on to CategoryRow and SeriesCard. No
 * composable here keeps state of its own. Every category pick, search keystroke and favorite
 * toggle goes back through the view model and returns as new state. Favorites are reloaded on
 * first composition and again on each resume of the lifecycle owner.
 */
package com.dravinex.iptv.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImage
import com.dravinex.iptv.R
import com.dravinex.iptv.domain.model.SeriesCategory
import com.dravinex.iptv.domain.model.SeriesShow
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvBorder
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvSurface
import com.dravinex.iptv.ui.theme.NvSurfaceElevated
import com.dravinex.iptv.ui.theme.NvTextDisabled
import com.dravinex.iptv.ui.theme.NvTextPrimary

/**
 * The seriesId of the tapped card is passed to onShowSelected; acting on it is left to the caller.
 */
@Composable
fun SeriesScreen(
    title: String = "Serie TV",
    onBack: () -> Unit,
    onShowSelected: (Int) -> Unit,
    viewModel: SeriesViewModel = hiltViewModel(),
) {
    // Read again on every recomposition; the branches below depend only on the isLoading and error
    // fields of this value.
    val state = viewModel.uiState
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on lifecycleOwner: if the owner changes, the old observer is disposed and a new one is
    // attached. The direct call below covers the first composition, and the observer repeats the
    // reload on each ON_RESUME.
    DisposableEffect(lifecycleOwner) {
        viewModel.refreshFavorites()
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refreshFavorites()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer here keeps it from calling the view model after the screen has
        // left composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NvBackground)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Branch order sets priority: while isLoading is true, the spinner shows even if an error
        // is also set.
        when {
            state.isLoading -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = NvCyan,
                )
            }
            state.error != null -> {
                // Retry calls loadData. This branch stays on screen until the state no longer
                // carries an error.
                ErrorMessage(
                    message = state.error,
                    onRetry = { viewModel.loadData() },
                    modifier = Modifier.align(Alignment.Center),
                )
            }
            else -> {
                // No filtering happens in this file; the grid shows filteredShows exactly as the
                // state provides it.
                SeriesLayout(
                    title = title,
                    categories = state.categories,
                    selectedCategory = state.selectedCategory,
                    isFavoritesSelected = state.isFavoritesSelected,
                    onCategorySelected = viewModel::selectCategory,
                    onFavoritesSelected = viewModel::selectFavorites,
                    shows = state.filteredShows,
                    favoriteShowIds = state.favoriteShowIds,
                    searchQuery = state.searchQuery,
                    onSearch = viewModel::search,
                    onBack = onBack,
                    onShowSelected = onShowSelected,
                    onToggleFavorite = viewModel::toggleFavorite,
                )
            }
        }
    }
}

/**
 * Stateless layout: it shows only the values passed in and reports every interaction through the
 * callbacks.
 */
@Composable
private fun SeriesLayout(
    title: String,
    categories: List<SeriesCategory>,
    selectedCategory: SeriesCategory?,
    isFavoritesSelected: Boolean,
    onCategorySelected: (SeriesCategory?) -> Unit,
    onFavoritesSelected: () -> Unit,
    shows: List<SeriesShow>,
    favoriteShowIds: Set<Int>,
    searchQuery: String,
    onSearch: (String) -> Unit,
    onBack: () -> Unit,
    onShowSelected: (Int) -> Unit,
    onToggleFavorite: (Int) -> Unit,
) {
    // A header row with the back button and title, then a content row that takes the remaining
    // space.
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_nv_arrow_back),
                    contentDescription = "Indietro",
                    tint = NvCyan,
                )
            }
            Text(
                text = title,
                color = NvCyan,
                style = MaterialTheme.typography.headlineSmall,
            )
        }

        // Weights split the width left after the 12dp gap. For example, 1000dp of width leaves
        // 988dp, which gives about 217dp to categories and 771dp to the grid.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Left: Categories
            Panel(modifier = Modifier.weight(0.22f)) {
                Text(
                    text = "Categorie",
                    modifier = Modifier.padding(12.dp),
                    color = NvCyan,
                    style = MaterialTheme.typography.titleMedium,
                )
                LazyColumn(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Preferiti is always the first row. Its highlight comes only from
                    // isFavoritesSelected.
                    item {
                        CategoryRow(
                            name = "Preferiti",
                            isSelected = isFavoritesSelected,
                            onClick = onFavoritesSelected,
                        )
                    }
                    item {
                        // Highlighted only when no category is selected and favorites are off.
                        // Tapping it reports null as the category.
                        CategoryRow(
                            name = "Tutte",
                            isSelected = selectedCategory == null && !isFavoritesSelected,
                            onClick = { onCategorySelected(null) },
                        )
                    }
                    // The highlight uses == against selectedCategory, so it depends on
                    // SeriesCategory's equals. No item key is given, so rows are identified by
                    // their position.
                    items(categories) { category ->
                        CategoryRow(
                            name = category.categoryName,
                            isSelected = category == selectedCategory,
                            onClick = { onCategorySelected(category) },
                        )
                    }
                }
            }

            // Right: Shows grid
            Panel(modifier = Modifier.weight(0.78f)) {
                Column(modifier = Modifier.fillMaxSize()) {
                    // The field shows only searchQuery from state, so each typed character appears
                    // only after onSearch has updated that state.
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = onSearch,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        placeholder = { Text("Nome serie") },
                        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                        singleLine = true,
                        colors = outlinedTextFieldColors(),
                    )

                    // Adaptive columns fit as many 140dp cells as the width allows and share out
                    // any extra width. For example, a 747dp-wide grid with 12dp gaps gives
                    // (747+12)/(140+12) ≈ 4.99, which rounds down to 4 columns.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 140.dp),
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The heart is filled when show.seriesId is in favoriteShowIds. Both
                        // callbacks receive that same seriesId.
                        items(shows) { show ->
                            SeriesCard(
                                show = show,
                                isFavorite = show.seriesId in favoriteShowIds,
                                onClick = { onShowSelected(show.seriesId) },
                                onToggleFavorite = { onToggleFavorite(show.seriesId) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The whole card opens the show. The heart's IconButton handles its own tap, so toggling a
 * favorite does not also trigger the card's onClick.
 */
@Composable
private fun SeriesCard(
    show: SeriesShow,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
) {
    // The clip comes before background and clickable, so both the fill and the ripple follow the
    // rounded corners.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(NvSurfaceElevated)
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Width-driven 2:3 poster: a 140dp card minus 16dp of padding gives a 124dp-wide image
            // about 186dp tall. Crop fills that box and cuts off any overflow.
            AsyncImage(
                model = show.cover,
                contentDescription = show.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(NvSurface),
                contentScale = ContentScale.Crop,
            )
            // The Box stacks children, so this button sits over the top-right corner of the
            // poster.
            IconButton(
                onClick = onToggleFavorite,
                modifier = Modifier.align(Alignment.TopEnd),
            ) {
                Icon(
                    imageVector = if (isFavorite) {
                        Icons.Filled.Favorite
                    } else {
                        Icons.Filled.FavoriteBorder
                    },
                    contentDescription = "Preferito",
                    modifier = Modifier.size(24.dp),
                    tint = if (isFavorite) NvRed else NvCyan,
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Long names are cut to two lines with an ellipsis.
        Text(
            text = show.name,
            modifier = Modifier.fillMaxWidth(),
            color = NvTextPrimary,
            style = MaterialTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

@Composable
private fun CategoryRow(
    name: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // A selected row gets a cyan tint at 18% alpha behind cyan text. Other rows use the elevated
    // surface and primary text.
    val bg = if (isSelected) NvCyan.copy(alpha = 0.18f) else NvSurfaceElevated
    val textColor = if (isSelected) NvCyan else NvTextPrimary

    // The modifier order clips, then fills, then takes clicks, then pads. This makes the padding
    // part of the tappable, tinted area.
    Text(
        text = name,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        color = textColor,
        style = MaterialTheme.typography.bodyMedium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

/**
 * Rounded container used for both halves of the content row. The caller's modifier comes first, so
 * weights set there decide the width.
 */
@Composable
private fun Panel(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxHeight makes both panels as tall as the row. The background is 92% opaque, so
    // NvBackground shows faintly through it.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(NvSurface.copy(alpha = 0.92f)),
        content = content,
    )
}

@Composable
private fun ErrorMessage(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Centered by the modifier that SeriesScreen passes in; the message and the retry button are
    // stacked and centered horizontally.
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
            // Black text keeps the label readable on the cyan button.
            Text("Riprova", color = Color.Black)
        }
    }
}

/**
 * The search field uses the same elevated surface as the cards. Its border turns cyan only when
 * the field is focused.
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
