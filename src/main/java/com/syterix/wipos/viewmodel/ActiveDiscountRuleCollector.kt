/*
 * Forwards each discount rule list downstream with inactive rules dropped and the rest kept in
 * order.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.DiscountRule
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveDiscountRuleCollector(
    private val collector: FlowCollector<List<DiscountRule>>
) : FlowCollector<List<DiscountRule>> {
    override suspend fun emit(value: List<DiscountRule>) {
        // An empty or all-inactive list still emits an empty list.
        collector.emit(value.filter { it.isActive })
    }
}
