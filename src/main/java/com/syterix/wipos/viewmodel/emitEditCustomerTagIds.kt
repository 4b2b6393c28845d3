package com.syterix.wipos.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** Tag IDs linked to the phone of the customer being edited; a blank phone yields an empty set. */
suspend fun PosViewModel.emitEditCustomerTagIds(collector: FlowCollector<Set<String>>, phone: String) {
    // Same logic as emitCustomerTagIds, applied to the phone being edited. It re-emits whenever
    // that phone's tag links change.
    collector.emitAll(
        if (phone.isBlank()) flowOf(emptySet())
        else repository.observeTagLinksForCustomer(phone).map { links -> links.map { it.tagId }.toSet() }
    )
}
