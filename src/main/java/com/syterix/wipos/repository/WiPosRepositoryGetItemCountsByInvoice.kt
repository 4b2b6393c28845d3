/*
 * Maps invoice ids to item counts with one batched query; empty input skips the query.
 */
package com.syterix.wipos.repository

suspend fun WiPosRepository.getItemCountsByInvoice(
    invoiceIds: List<Long>
): Map<Long, Int> {
    if (invoiceIds.isEmpty()) return emptyMap()
    return salesItemDao.getItemCountsBatch(invoiceIds).associate { it.invoiceId to it.itemCount }
}
