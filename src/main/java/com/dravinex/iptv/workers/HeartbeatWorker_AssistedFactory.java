/*
 * Declares the assisted factory that turns runtime worker arguments into HeartbeatWorker
 * instances.
 */
package com.dravinex.iptv.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface HeartbeatWorker_AssistedFactory extends WorkerAssistedFactory<HeartbeatWorker> {
}
