/*
 * Builds the film detail screen state from a stream id in the navigation arguments. loadData finds
 * the stream in the content cache, reads its favourite flag and then fetches extra info in a
 * coroutine. toggleFavorite writes the change to the repository before flipping the flag in state.
 * Both methods replace the immutable uiState with a new copy.
 */
package com.dravinex.iptv.ui.vod.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravinex.iptv.domain.cache.ContentCache
import com.dravinex.iptv.domain.model.FavoriteType
import com.dravinex.iptv.domain.repository.FavoritesRepository
import com.dravinex.iptv.domain.usecase.GetVodUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class VodDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val contentCache: ContentCache,
    private val favoritesRepository: FavoritesRepository,
    private val getVodUseCase: GetVodUseCase,
) : ViewModel() {

    /**
     * A missing or non-numeric argument yields 0, which then matches only a cached stream whose id
     * is 0.
     */
    private val streamId: Int = savedStateHandle.get<String>("streamId")?.toIntOrNull() ?: 0

    var uiState by mutableStateOf(VodDetailUiState())
        private set

    init {
        loadData()
    }

    fun loadData() {
        val stream = contentCache.vodStreams?.find { it.streamId == streamId }
        if (stream == null) {
            uiState = uiState.copy(error = "Film non trovato")
            return
        }

        // Replaces the whole state, so any earlier info and error are cleared, and isLoadingInfo
        // stays true until the request below settles.
        uiState = VodDetailUiState(
            stream = stream,
            isFavorite = favoritesRepository.isFavorite(FavoriteType.MOVIE, streamId),
            isLoadingInfo = true,
            error = null,
        )

        viewModelScope.launch {
            getVodUseCase.getInfo(streamId)
                .onSuccess { info ->
                    uiState = uiState.copy(info = info, isLoadingInfo = false)
                }
                .onFailure {
                    // On failure only the loading flag is cleared: info stays null and no error
                    // message is set.
                    uiState = uiState.copy(isLoadingInfo = false)
                }
        }
    }

    fun toggleFavorite() {
        // Relies on the flag loaded by loadData. The new value goes to the repository first and is
        // then mirrored in state.
        val isFav = uiState.isFavorite
        if (isFav) {
            favoritesRepository.removeFavorite(FavoriteType.MOVIE, streamId)
        } else {
            favoritesRepository.addFavorite(FavoriteType.MOVIE, streamId)
        }
        uiState = uiState.copy(isFavorite = !isFav)
    }
}
