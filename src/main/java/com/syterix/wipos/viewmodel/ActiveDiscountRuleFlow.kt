/*
 * Adapts a stream of discount rule lists so collectors see only active rules, by wrapping each
 * collector in ActiveDiscountRuleCollector.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.DiscountRule
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveDiscountRuleFlow(
    private val upstream: Flow<List<DiscountRule>>
) : Flow<List<DiscountRule>> {
    override suspend fun collect(collector: FlowCollector<List<DiscountRule>>) {
        // Each collect call wraps its own collector, so one upstream list yields one filtered
        // list.
        upstream.collect(ActiveDiscountRuleCollector(collector))
    }
}
