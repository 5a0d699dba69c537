/*
 * Registers VodViewModel with Dagger through two modules that contribute entries keyed by its
 * class.
 */
package com.dravinex.iptv.ui.vod;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VodViewModel_HiltModules {
  private VodViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the class-keyed ViewModel map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(VodViewModel.class)
    public abstract ViewModel binds(VodViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a true marker under the same key, letting the class be found without building the view
     * model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VodViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
