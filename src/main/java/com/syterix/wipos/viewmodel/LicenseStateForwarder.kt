/*
 * Passes each license state unchanged to the wrapped collector, suspending until that collector's
 * emit returns.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.model.LicenseState
import kotlinx.coroutines.flow.FlowCollector

class LicenseStateForwarder(private val collector: FlowCollector<LicenseState>) : FlowCollector<LicenseState> {
    override suspend fun emit(value: LicenseState) {
        collector.emit(value)
    }
}
