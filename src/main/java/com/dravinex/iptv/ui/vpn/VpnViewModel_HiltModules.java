/*
 * Registers VpnViewModel under its class key twice: BindsModule maps the class to the view model,
 * and KeyModule maps it to true to mark the type as injectable. LazyClassKey keys by class name,
 * so the class is not loaded early.
 */
package com.dravinex.iptv.ui.vpn;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VpnViewModel_HiltModules {
  private VpnViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VpnViewModel.class)
    public abstract ViewModel binds(VpnViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VpnViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
