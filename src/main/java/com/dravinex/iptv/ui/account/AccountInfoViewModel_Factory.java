/*
 * Supplies AccountInfoViewModel instances: get() resolves UserPreferences from its provider at
 * call time and passes it to newInstance, which calls the constructor. create() and the
 * constructor only store the provider, so nothing is resolved until get() runs.
 */
package com.dravinex.iptv.ui.account;

import com.dravinex.iptv.data.local.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountInfoViewModel_Factory implements Factory<AccountInfoViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  public AccountInfoViewModel_Factory(Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public AccountInfoViewModel get() {
    // A new view model is built on every call.
    return newInstance(userPreferencesProvider.get());
  }

  public static AccountInfoViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider) {
    return new AccountInfoViewModel_Factory(userPreferencesProvider);
  }

  public static AccountInfoViewModel newInstance(UserPreferences userPreferences) {
    return new AccountInfoViewModel(userPreferences);
  }
}
