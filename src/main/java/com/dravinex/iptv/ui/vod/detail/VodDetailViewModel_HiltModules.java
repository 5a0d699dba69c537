/*
 * Registers VodDetailViewModel in the injector's view model maps. BindsModule maps its class key
 * to the instance, and KeyModule maps the same key to true, marking the type as injectable.
 */
package com.dravinex.iptv.ui.vod.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VodDetailViewModel_HiltModules {
  private VodDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VodDetailViewModel.class)
    public abstract ViewModel binds(VodDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VodDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
