/*
 * Wraps the SeriesDetailViewModel key module's provide as a Factory of Boolean, so each get
 * returns the module's true marker.
 */
package com.dravinex.iptv.ui.series.detail;

import dagger.internal.Factory;

public final class SeriesDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SeriesDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Hands out a single lazily created instance held in InstanceHolder, since the factory carries
    // no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeriesDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SeriesDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeriesDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
