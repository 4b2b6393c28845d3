/*
 * Adapts a stream of employee lists so each collector receives only active employees, via
 * ActiveEmployeeCollector.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Employee
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveEmployeeFlow(
    private val upstream: Flow<List<Employee>>
) : Flow<List<Employee>> {
    override suspend fun collect(collector: FlowCollector<List<Employee>>) {
        // Each collect call makes a fresh wrapper around its own collector.
        upstream.collect(ActiveEmployeeCollector(collector))
    }
}
