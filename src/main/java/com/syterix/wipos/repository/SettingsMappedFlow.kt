/*
 * Exposes stored Preferences as a flow of AppSettings by wrapping each collector in a
 * SettingsFlowCollector that converts every upstream snapshot.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences

import com.syterix.wipos.model.AppSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsMappedFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository
) : Flow<AppSettings> {
    override suspend fun collect(collector: FlowCollector<AppSettings>) {
        // Each collect call starts its own upstream collection with a fresh converter.
        upstream.collect(SettingsFlowCollector(collector, repository))
    }
}
