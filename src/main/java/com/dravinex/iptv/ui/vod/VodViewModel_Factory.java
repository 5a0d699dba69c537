/*
 * Builds VodViewModel instances for Dagger from five providers: the VOD use case, content cache,
 * watch progress, favorites and user preferences. The constructor or create captures the providers
 * once. get resolves all five in constructor order and hands them to newInstance, the only place
 * in this class that calls the view model constructor.
 */
package com.dravinex.iptv.ui.vod;

import com.dravinex.iptv.data.local.UserPreferences;
import com.dravinex.iptv.domain.cache.ContentCache;
import com.dravinex.iptv.domain.repository.FavoritesRepository;
import com.dravinex.iptv.domain.repository.WatchProgressRepository;
import com.dravinex.iptv.domain.usecase.GetVodUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodViewModel_Factory implements Factory<VodViewModel> {
  /**
   * First of five providers; field order mirrors the VodViewModel constructor parameters.
   */
  private final Provider<GetVodUseCase> getVodUseCaseProvider;

  private final Provider<ContentCache> contentCacheProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public VodViewModel_Factory(Provider<GetVodUseCase> getVodUseCaseProvider,
      Provider<ContentCache> contentCacheProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.getVodUseCaseProvider = getVodUseCaseProvider;
    this.contentCacheProvider = contentCacheProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public VodViewModel get() {
    // Resolves each provider at call time, so two get calls yield two view models whose
    // dependencies are shared only if the providers return the same objects.
    return newInstance(getVodUseCaseProvider.get(), contentCacheProvider.get(), watchProgressRepositoryProvider.get(), favoritesRepositoryProvider.get(), userPreferencesProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same five providers in the same order.
   */
  public static VodViewModel_Factory create(Provider<GetVodUseCase> getVodUseCaseProvider,
      Provider<ContentCache> contentCacheProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new VodViewModel_Factory(getVodUseCaseProvider, contentCacheProvider, watchProgressRepositoryProvider, favoritesRepositoryProvider, userPreferencesProvider);
  }

  /**
   * Builds a VodViewModel from ready values; because get funnels through here, a change to the
   * constructor's signature needs matching edits only here and in get.
   */
  public static VodViewModel newInstance(GetVodUseCase getVodUseCase, ContentCache contentCache,
      WatchProgressRepository watchProgressRepository, FavoritesRepository favoritesRepository,
      UserPreferences userPreferences) {
    return new VodViewModel(getVodUseCase, contentCache, watchProgressRepository, favoritesRepository, userPreferences);
  }
}
