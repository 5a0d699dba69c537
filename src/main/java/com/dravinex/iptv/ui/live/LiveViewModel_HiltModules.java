/*
 * Declares the two Dagger modules for LiveViewModel: BindsModule puts the injected instance into a
 * ViewModel map under its class key, and KeyModule puts true under the same key.
 */
package com.dravinex.iptv.ui.live;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LiveViewModel_HiltModules {
  private LiveViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LiveViewModel.class)
    public abstract ViewModel binds(LiveViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LiveViewModel.class)
    public static boolean provide() {
      // Constant true: the entry only marks the key.
      return true;
    }
  }
}
