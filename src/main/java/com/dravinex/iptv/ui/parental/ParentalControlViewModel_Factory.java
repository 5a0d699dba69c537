/*
 * Supplies ParentalControlViewModel objects from providers of UserPreferences and ContentCache.
 * create() wraps the two providers, and get() reads one value from each and passes them to
 * newInstance(), which calls the constructor with preferences first and cache second.
 */
package com.dravinex.iptv.ui.parental;

import com.dravinex.iptv.data.local.UserPreferences;
import com.dravinex.iptv.domain.cache.ContentCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParentalControlViewModel_Factory implements Factory<ParentalControlViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<ContentCache> contentCacheProvider;

  public ParentalControlViewModel_Factory(Provider<UserPreferences> userPreferencesProvider,
      Provider<ContentCache> contentCacheProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.contentCacheProvider = contentCacheProvider;
  }

  @Override
  public ParentalControlViewModel get() {
    // Both providers are asked on every call, so each call returns a new view model; whether the
    // preferences or cache objects are shared depends on how those bindings are scoped.
    return newInstance(userPreferencesProvider.get(), contentCacheProvider.get());
  }

  public static ParentalControlViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<ContentCache> contentCacheProvider) {
    return new ParentalControlViewModel_Factory(userPreferencesProvider, contentCacheProvider);
  }

  public static ParentalControlViewModel newInstance(UserPreferences userPreferences,
      ContentCache contentCache) {
    return new ParentalControlViewModel(userPreferences, contentCache);
  }
}
