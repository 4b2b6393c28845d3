/*
 * Forwards each employee list downstream with inactive employees dropped, keeping the original
 * order.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Employee
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveEmployeeCollector(
    private val collector: FlowCollector<List<Employee>>
) : FlowCollector<List<Employee>> {
    override suspend fun emit(value: List<Employee>) {
        // An empty result is still emitted, never skipped.
        collector.emit(value.filter { it.isActive })
    }
}
