/*
 * Makes HeartbeatWorker's assisted factory findable by worker class name in an injected map of
 * worker factories.
 */
package com.dravinex.iptv.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface HeartbeatWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.dravinex.iptv.workers.HeartbeatWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(HeartbeatWorker_AssistedFactory factory);
}
