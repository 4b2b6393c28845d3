/*
 * Maps invoice ids to line-discount totals in one batched query; empty input returns an empty map
 * without querying.
 */
package com.syterix.wipos.repository

suspend fun WiPosRepository.getLineDiscountsByInvoice(
    invoiceIds: List<Long>
): Map<Long, Double> {
    if (invoiceIds.isEmpty()) return emptyMap()
    return salesItemDao.getLineDiscountsBatch(invoiceIds).associate { it.invoiceId to it.totalLineDiscount }
}
