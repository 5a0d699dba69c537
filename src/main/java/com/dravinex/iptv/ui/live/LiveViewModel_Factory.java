/*
 * Builds LiveViewModel for injection from six providers: the live categories, live channels and
 * channel EPG use cases, the content cache, user preferences and the favorites repository. get()
 * resolves them at call time, in constructor order, and hands the values to newInstance, which
 * calls the constructor. create() and the constructor only store the providers, so nothing is
 * resolved until get() runs.
 */
package com.dravinex.iptv.ui.live;

import com.dravinex.iptv.data.local.UserPreferences;
import com.dravinex.iptv.domain.cache.ContentCache;
import com.dravinex.iptv.domain.repository.FavoritesRepository;
import com.dravinex.iptv.domain.usecase.GetChannelEpgUseCase;
import com.dravinex.iptv.domain.usecase.GetLiveCategoriesUseCase;
import com.dravinex.iptv.domain.usecase.GetLiveChannelsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveViewModel_Factory implements Factory<LiveViewModel> {
  /**
   * Each provider is asked again on every get(), so a new LiveViewModel is built per call.
   */
  private final Provider<GetLiveCategoriesUseCase> getCategoriesProvider;

  private final Provider<GetLiveChannelsUseCase> getChannelsProvider;

  private final Provider<GetChannelEpgUseCase> getEpgProvider;

  private final Provider<ContentCache> contentCacheProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  /**
   * Stores the providers as given, without null checks or early resolution.
   */
  public LiveViewModel_Factory(Provider<GetLiveCategoriesUseCase> getCategoriesProvider,
      Provider<GetLiveChannelsUseCase> getChannelsProvider,
      Provider<GetChannelEpgUseCase> getEpgProvider, Provider<ContentCache> contentCacheProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    this.getCategoriesProvider = getCategoriesProvider;
    this.getChannelsProvider = getChannelsProvider;
    this.getEpgProvider = getEpgProvider;
    this.contentCacheProvider = contentCacheProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
  }

  @Override
  public LiveViewModel get() {
    // The categories provider is resolved first and the favorites repository last; an exception
    // from any of them aborts construction.
    return newInstance(getCategoriesProvider.get(), getChannelsProvider.get(), getEpgProvider.get(), contentCacheProvider.get(), userPreferencesProvider.get(), favoritesRepositoryProvider.get());
  }

  /**
   * Returns a fresh factory wrapping the same providers.
   */
  public static LiveViewModel_Factory create(
      Provider<GetLiveCategoriesUseCase> getCategoriesProvider,
      Provider<GetLiveChannelsUseCase> getChannelsProvider,
      Provider<GetChannelEpgUseCase> getEpgProvider, Provider<ContentCache> contentCacheProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    return new LiveViewModel_Factory(getCategoriesProvider, getChannelsProvider, getEpgProvider, contentCacheProvider, userPreferencesProvider, favoritesRepositoryProvider);
  }

  /**
   * Calls the constructor with ready values, bypassing the providers entirely.
   */
  public static LiveViewModel newInstance(GetLiveCategoriesUseCase getCategories,
      GetLiveChannelsUseCase getChannels, GetChannelEpgUseCase getEpg, ContentCache contentCache,
      UserPreferences userPreferences, FavoritesRepository favoritesRepository) {
    return new LiveViewModel(getCategories, getChannels, getEpg, contentCache, userPreferences, favoritesRepository);
  }
}
