/*
 * Builds SettingsViewModel instances for Dagger from a user preferences provider and a content
 * cache provider. The constructor or create stores both providers. Each get resolves them in that
 * order and passes the values to newInstance.
 */
package com.dravinex.iptv.ui.settings;

import com.dravinex.iptv.data.local.UserPreferences;
import com.dravinex.iptv.domain.cache.ContentCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<ContentCache> contentCacheProvider;

  public SettingsViewModel_Factory(Provider<UserPreferences> userPreferencesProvider,
      Provider<ContentCache> contentCacheProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.contentCacheProvider = contentCacheProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each call resolves both providers again and returns a new view model.
    return newInstance(userPreferencesProvider.get(), contentCacheProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<ContentCache> contentCacheProvider) {
    return new SettingsViewModel_Factory(userPreferencesProvider, contentCacheProvider);
  }

  /**
   * Creates the view model straight from resolved values, for callers that already hold them.
   */
  public static SettingsViewModel newInstance(UserPreferences userPreferences,
      ContentCache contentCache) {
    return new SettingsViewModel(userPreferences, contentCache);
  }
}
