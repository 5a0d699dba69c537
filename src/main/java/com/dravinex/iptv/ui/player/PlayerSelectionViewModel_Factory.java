/*
 * Produces PlayerSelectionViewModel objects whose only dependency is UserPreferences. get() reads
 * the provider once per call and passes the value to newInstance(), which calls the constructor.
 */
package com.dravinex.iptv.ui.player;

import com.dravinex.iptv.data.local.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerSelectionViewModel_Factory implements Factory<PlayerSelectionViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  public PlayerSelectionViewModel_Factory(Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public PlayerSelectionViewModel get() {
    return newInstance(userPreferencesProvider.get());
  }

  public static PlayerSelectionViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider) {
    // A new factory is returned on each call rather than a shared one, because each factory holds
    // the provider it was given.
    return new PlayerSelectionViewModel_Factory(userPreferencesProvider);
  }

  public static PlayerSelectionViewModel newInstance(UserPreferences userPreferences) {
    return new PlayerSelectionViewModel(userPreferences);
  }
}
