/*
 * Builds HomeViewModel for injection by holding one Provider per constructor dependency: the live
 * categories and live channels use cases, the VOD and series use cases, the content cache, user
 * preferences, the heartbeat use case, a Context and the OpenVPN manager. get() resolves all nine
 * providers at call time, in constructor-argument order, and forwards the values through
 * newInstance to the constructor. create() and the constructor only store providers, so no
 * dependency is resolved until get() runs.
 */
package com.dravinex.iptv.ui.home;

import android.content.Context;

import com.dravinex.iptv.data.local.UserPreferences;
import com.dravinex.iptv.domain.cache.ContentCache;
import com.dravinex.iptv.domain.usecase.GetLiveCategoriesUseCase;
import com.dravinex.iptv.domain.usecase.GetLiveChannelsUseCase;
import com.dravinex.iptv.domain.usecase.GetSeriesUseCase;
import com.dravinex.iptv.domain.usecase.GetVodUseCase;
import com.dravinex.iptv.domain.usecase.SendHeartbeatUseCase;
import com.dravinex.iptv.openvpn.OpenVpnManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Providers are kept rather than values so that each get() asks them afresh; whatever scope a
   * provider carries decides whether its instance is shared between view models.
   */
  private final Provider<GetLiveCategoriesUseCase> getLiveCategoriesProvider;

  private final Provider<GetLiveChannelsUseCase> getLiveChannelsProvider;

  private final Provider<GetVodUseCase> getVodUseCaseProvider;

  private final Provider<GetSeriesUseCase> getSeriesUseCaseProvider;

  private final Provider<ContentCache> contentCacheProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<SendHeartbeatUseCase> sendHeartbeatUseCaseProvider;

  private final Provider<Context> contextProvider;

  private final Provider<OpenVpnManager> vpnManagerProvider;

  /**
   * The nine providers are stored unchanged, with no null checks and no early resolution.
   */
  public HomeViewModel_Factory(Provider<GetLiveCategoriesUseCase> getLiveCategoriesProvider,
      Provider<GetLiveChannelsUseCase> getLiveChannelsProvider,
      Provider<GetVodUseCase> getVodUseCaseProvider,
      Provider<GetSeriesUseCase> getSeriesUseCaseProvider,
      Provider<ContentCache> contentCacheProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<SendHeartbeatUseCase> sendHeartbeatUseCaseProvider,
      Provider<Context> contextProvider, Provider<OpenVpnManager> vpnManagerProvider) {
    this.getLiveCategoriesProvider = getLiveCategoriesProvider;
    this.getLiveChannelsProvider = getLiveChannelsProvider;
    this.getVodUseCaseProvider = getVodUseCaseProvider;
    this.getSeriesUseCaseProvider = getSeriesUseCaseProvider;
    this.contentCacheProvider = contentCacheProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.sendHeartbeatUseCaseProvider = sendHeartbeatUseCaseProvider;
    this.contextProvider = contextProvider;
    this.vpnManagerProvider = vpnManagerProvider;
  }

  @Override
  public HomeViewModel get() {
    // Arguments are evaluated left to right, so the categories provider is asked first and the VPN
    // manager last; a provider that throws stops construction before any HomeViewModel exists.
    return newInstance(getLiveCategoriesProvider.get(), getLiveChannelsProvider.get(), getVodUseCaseProvider.get(), getSeriesUseCaseProvider.get(), contentCacheProvider.get(), userPreferencesProvider.get(), sendHeartbeatUseCaseProvider.get(), contextProvider.get(), vpnManagerProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<GetLiveCategoriesUseCase> getLiveCategoriesProvider,
      Provider<GetLiveChannelsUseCase> getLiveChannelsProvider,
      Provider<GetVodUseCase> getVodUseCaseProvider,
      Provider<GetSeriesUseCase> getSeriesUseCaseProvider,
      Provider<ContentCache> contentCacheProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<SendHeartbeatUseCase> sendHeartbeatUseCaseProvider,
      Provider<Context> contextProvider, Provider<OpenVpnManager> vpnManagerProvider) {
    // Returns a new factory on each call; it keeps no cache of view models.
    return new HomeViewModel_Factory(getLiveCategoriesProvider, getLiveChannelsProvider, getVodUseCaseProvider, getSeriesUseCaseProvider, contentCacheProvider, userPreferencesProvider, sendHeartbeatUseCaseProvider, contextProvider, vpnManagerProvider);
  }

  /**
   * Takes ready values instead of providers, so a caller that already holds the dependencies can
   * build a view model without any factory state.
   */
  public static HomeViewModel newInstance(GetLiveCategoriesUseCase getLiveCategories,
      GetLiveChannelsUseCase getLiveChannels, GetVodUseCase getVodUseCase,
      GetSeriesUseCase getSeriesUseCase, ContentCache contentCache,
      UserPreferences userPreferences, SendHeartbeatUseCase sendHeartbeatUseCase,
      Context context, OpenVpnManager vpnManager) {
    return new HomeViewModel(getLiveCategories, getLiveChannels, getVodUseCase, getSeriesUseCase, contentCache, userPreferences, sendHeartbeatUseCase, context, vpnManager);
  }
}
