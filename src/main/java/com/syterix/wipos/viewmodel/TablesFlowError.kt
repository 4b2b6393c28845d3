/*
 * Error handler for the tables flow that only logs the cause's message and emits nothing
 * downstream.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.relations.FnbTableWithOrders
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<FnbTableWithOrders>>.tablesFlowError(cause: Throwable) {
    AppLogger.e("FnbViewModel", "tables flow error: ${cause.message}")
}
