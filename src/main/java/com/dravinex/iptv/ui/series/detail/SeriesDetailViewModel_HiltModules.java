/*
 * Registers SeriesDetailViewModel with Dagger through two modules, each contributing an entry
 * keyed by the view model's class.
 */
package com.dravinex.iptv.ui.series.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SeriesDetailViewModel_HiltModules {
  private SeriesDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Places the view model into the multibound ViewModel map under its own class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SeriesDetailViewModel.class)
    public abstract ViewModel binds(SeriesDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a true entry under the same key in a boolean map, marking the class as available
     * without creating it.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SeriesDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
