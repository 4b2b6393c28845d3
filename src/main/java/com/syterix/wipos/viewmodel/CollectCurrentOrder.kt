/*
 * Sends the collector the current order with its items, or a single null when no order ID is
 * given.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private suspend fun FnbViewModel.collectCurrentOrder(collector: FlowCollector<FnbOrderWithItems?>, orderId: Long?) {
    // emitAll suspends until the inner flow ends; catch logs an upstream error and completes
    // quietly instead of rethrowing, so no further values follow a failure.
    collector.emitAll(
        if (orderId == null) flowOf(null)
        else repository.observeOrderWithItems(orderId).catch { e ->
            AppLogger.e("FnbViewModel", "currentOrderWithItems flow error: ${e.message}")
        }
    )
}
