/*
 * Turns each customer tag list into a map from tag ID to tag name.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.CustomerTag
import kotlinx.coroutines.flow.FlowCollector

internal class CustomerTagNameMapCollector(
    private val collector: FlowCollector<Map<String, String>>
) : FlowCollector<List<CustomerTag>> {
    override suspend fun emit(value: List<CustomerTag>) {
        // If two tags share an ID, the later tag's name wins.
        collector.emit(value.associate { it.tagId to it.name })
    }
}
