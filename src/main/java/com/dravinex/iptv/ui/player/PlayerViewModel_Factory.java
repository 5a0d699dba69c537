/*
 * Builds PlayerViewModel objects from a SavedStateHandle, UserPreferences and a
 * WatchProgressRepository. create() stores the three providers. get() reads each provider once, in
 * that order, and passes the values to newInstance(), which calls the constructor in the same
 * order.
 */
package com.dravinex.iptv.ui.player;

import androidx.lifecycle.SavedStateHandle;

import com.dravinex.iptv.data.local.UserPreferences;
import com.dravinex.iptv.domain.repository.WatchProgressRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  /**
   * The handle is read from its provider inside get(), not in the constructor, so the factory can
   * exist before any handle does.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  public PlayerViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
  }

  @Override
  public PlayerViewModel get() {
    // Each call asks all three providers again and returns a new PlayerViewModel; the repository
    // and preferences are shared between view models only if their bindings are scoped.
    return newInstance(savedStateHandleProvider.get(), userPreferencesProvider.get(), watchProgressRepositoryProvider.get());
  }

  public static PlayerViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider) {
    return new PlayerViewModel_Factory(savedStateHandleProvider, userPreferencesProvider, watchProgressRepositoryProvider);
  }

  /**
   * Skips the providers entirely, so callers that hold ready values can build a view model without
   * the graph.
   */
  public static PlayerViewModel newInstance(SavedStateHandle savedStateHandle,
      UserPreferences userPreferences, WatchProgressRepository watchProgressRepository) {
    return new PlayerViewModel(savedStateHandle, userPreferences, watchProgressRepository);
  }
}
