/*
 * Builds SeriesDetailViewModel instances for Dagger from four providers: a saved-state handle, a
 * series use case, a watch progress repository and a favorites repository. The providers are
 * stored once through the constructor or create. Each get call pulls one value from each provider,
 * in the order the view model constructor declares them, before delegating to newInstance.
 */
package com.dravinex.iptv.ui.series.detail;

import androidx.lifecycle.SavedStateHandle;

import com.dravinex.iptv.domain.repository.FavoritesRepository;
import com.dravinex.iptv.domain.repository.WatchProgressRepository;
import com.dravinex.iptv.domain.usecase.GetSeriesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SeriesDetailViewModel_Factory implements Factory<SeriesDetailViewModel> {
  /**
   * Holds the SavedStateHandle source; a value is taken from it on each get, so every built view
   * model receives whatever handle the provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<GetSeriesUseCase> getSeriesUseCaseProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  public SeriesDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<GetSeriesUseCase> getSeriesUseCaseProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.getSeriesUseCaseProvider = getSeriesUseCaseProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
  }

  @Override
  public SeriesDetailViewModel get() {
    // Argument order must match the SeriesDetailViewModel constructor; because the four types
    // differ, a mismatched order fails to compile rather than silently mixing values.
    return newInstance(savedStateHandleProvider.get(), getSeriesUseCaseProvider.get(), watchProgressRepositoryProvider.get(), favoritesRepositoryProvider.get());
  }

  public static SeriesDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<GetSeriesUseCase> getSeriesUseCaseProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    return new SeriesDetailViewModel_Factory(savedStateHandleProvider, getSeriesUseCaseProvider, watchProgressRepositoryProvider, favoritesRepositoryProvider);
  }

  /**
   * Static entry point that builds the view model directly from already resolved dependencies,
   * without going through the providers.
   */
  public static SeriesDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      GetSeriesUseCase getSeriesUseCase, WatchProgressRepository watchProgressRepository,
      FavoritesRepository favoritesRepository) {
    return new SeriesDetailViewModel(savedStateHandle, getSeriesUseCase, watchProgressRepository, favoritesRepository);
  }
}
