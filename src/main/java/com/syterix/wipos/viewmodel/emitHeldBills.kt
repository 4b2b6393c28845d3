package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.model.HeldBill
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/** Held bills built from the given bill masters. */
suspend fun PosViewModel.emitHeldBills(collector: FlowCollector<List<HeldBill>>, masters: Any?) {
    // masters must be a List<SalesMaster>. The element type is unchecked, so wrong elements fail only
    // when read.
    @Suppress("UNCHECKED_CAST")
    collector.emitAll(flow { emit(loadHeldBills(masters as List<SalesMaster>)) })
}
