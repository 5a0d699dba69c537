/*
 * Builds VodDetailViewModel instances for injection by taking a saved-state handle, a content
 * cache, a favorites repository and a VOD use case from four providers and passing them on in that
 * order. The injector keeps one factory made by create or the constructor and calls get each time
 * it needs a view model. newInstance does the actual construction from values that are already
 * resolved, so its argument order must match the VodDetailViewModel constructor.
 */
package com.dravinex.iptv.ui.vod.detail;

import androidx.lifecycle.SavedStateHandle;

import com.dravinex.iptv.domain.cache.ContentCache;
import com.dravinex.iptv.domain.repository.FavoritesRepository;
import com.dravinex.iptv.domain.usecase.GetVodUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodDetailViewModel_Factory implements Factory<VodDetailViewModel> {
  /**
   * The providers are stored, not resolved, so no dependency is looked up until get runs.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ContentCache> contentCacheProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  private final Provider<GetVodUseCase> getVodUseCaseProvider;

  public VodDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ContentCache> contentCacheProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<GetVodUseCase> getVodUseCaseProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contentCacheProvider = contentCacheProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.getVodUseCaseProvider = getVodUseCaseProvider;
  }

  @Override
  public VodDetailViewModel get() {
    // Each call asks every provider once, so whether instances are shared depends on how those
    // bindings are scoped elsewhere, not on this factory.
    return newInstance(savedStateHandleProvider.get(), contentCacheProvider.get(), favoritesRepositoryProvider.get(), getVodUseCaseProvider.get());
  }

  public static VodDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ContentCache> contentCacheProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<GetVodUseCase> getVodUseCaseProvider) {
    return new VodDetailViewModel_Factory(savedStateHandleProvider, contentCacheProvider, favoritesRepositoryProvider, getVodUseCaseProvider);
  }

  public static VodDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      ContentCache contentCache, FavoritesRepository favoritesRepository,
      GetVodUseCase getVodUseCase) {
    return new VodDetailViewModel(savedStateHandle, contentCache, favoritesRepository, getVodUseCase);
  }
}
