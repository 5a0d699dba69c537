/*
 * Registers PlayerSelectionViewModel under a lazy class key in two Dagger maps. BindsModule places
 * the view model itself in the ViewModel map, and KeyModule places a constant true flag in a
 * Boolean map. Neither module can be instantiated.
 */
package com.dravinex.iptv.ui.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlayerSelectionViewModel_HiltModules {
  private PlayerSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlayerSelectionViewModel.class)
    public abstract ViewModel binds(PlayerSelectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlayerSelectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
