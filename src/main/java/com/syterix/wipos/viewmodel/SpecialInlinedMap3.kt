/*
 * Exposes an upstream flow as a Long flow, passing every upstream value through
 * SpecialInlinedMap3Collector.
 */
package com.syterix.wipos.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpecialInlinedMap3(
    private val upstream: Flow<Any?>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(SpecialInlinedMap3Collector(collector))
    }
}
