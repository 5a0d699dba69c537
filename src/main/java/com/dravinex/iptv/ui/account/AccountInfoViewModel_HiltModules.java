/*
 * Holds two Dagger modules that register AccountInfoViewModel in maps keyed by class: BindsModule
 * maps the class to the injected instance typed as ViewModel, while KeyModule maps the same class
 * key to true.
 */
package com.dravinex.iptv.ui.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AccountInfoViewModel_HiltModules {
  private AccountInfoViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AccountInfoViewModel.class)
    public abstract ViewModel binds(AccountInfoViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AccountInfoViewModel.class)
    public static boolean provide() {
      // Always true, so the entry marks the key rather than carrying data.
      return true;
    }
  }
}
