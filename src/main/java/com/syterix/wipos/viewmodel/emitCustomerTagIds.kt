package com.syterix.wipos.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** Tag IDs linked to the selected customer's phone; a blank phone yields an empty set. */
suspend fun PosViewModel.emitCustomerTagIds(collector: FlowCollector<Set<String>>, phone: String) {
    // For a non-blank phone this keeps emitting as tag links change. Duplicate tag IDs collapse
    // into the set.
    collector.emitAll(
        if (phone.isBlank()) flowOf(emptySet())
        else repository.observeTagLinksForCustomer(phone).map { links -> links.map { it.tagId }.toSet() }
    )
}
