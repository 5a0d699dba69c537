/*
 * Adds ParentalControlViewModel to the ViewModel map through the abstract @Binds method. That
 * method needs no body because Dagger maps its parameter straight to its return type. A second map
 * gets a true entry under the same lazy class key.
 */
package com.dravinex.iptv.ui.parental;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ParentalControlViewModel_HiltModules {
  private ParentalControlViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ParentalControlViewModel.class)
    public abstract ViewModel binds(ParentalControlViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ParentalControlViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
