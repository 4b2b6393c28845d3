/*
 * Wraps a license-state flow; collecting it collects the source, passing each value through a
 * LicenseStateForwarder to the caller's collector.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.model.LicenseState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LicenseStateFlow(private val source: Flow<LicenseState>) : Flow<LicenseState> {
    override suspend fun collect(collector: FlowCollector<LicenseState>) {
        source.collect(LicenseStateForwarder(collector))
    }
}
