/*
 * Builds SeriesViewModel instances for Dagger from three providers: a series use case, a content
 * cache and a favorites repository. The constructor or create stores the providers. Each get call
 * asks every provider for a value in a fixed order and passes the results to newInstance, which
 * calls the view model constructor.
 */
package com.dravinex.iptv.ui.series;

import com.dravinex.iptv.domain.cache.ContentCache;
import com.dravinex.iptv.domain.repository.FavoritesRepository;
import com.dravinex.iptv.domain.usecase.GetSeriesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SeriesViewModel_Factory implements Factory<SeriesViewModel> {
  private final Provider<GetSeriesUseCase> getSeriesUseCaseProvider;

  private final Provider<ContentCache> contentCacheProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  public SeriesViewModel_Factory(Provider<GetSeriesUseCase> getSeriesUseCaseProvider,
      Provider<ContentCache> contentCacheProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    this.getSeriesUseCaseProvider = getSeriesUseCaseProvider;
    this.contentCacheProvider = contentCacheProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
  }

  @Override
  public SeriesViewModel get() {
    // Providers are asked on every call, so whether view models share dependencies depends on how
    // each provider is scoped, not on this factory.
    return newInstance(getSeriesUseCaseProvider.get(), contentCacheProvider.get(), favoritesRepositoryProvider.get());
  }

  public static SeriesViewModel_Factory create(
      Provider<GetSeriesUseCase> getSeriesUseCaseProvider,
      Provider<ContentCache> contentCacheProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    return new SeriesViewModel_Factory(getSeriesUseCaseProvider, contentCacheProvider, favoritesRepositoryProvider);
  }

  public static SeriesViewModel newInstance(GetSeriesUseCase getSeriesUseCase,
      ContentCache contentCache, FavoritesRepository favoritesRepository) {
    return new SeriesViewModel(getSeriesUseCase, contentCache, favoritesRepository);
  }
}
