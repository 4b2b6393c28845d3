/*
 * Stores a bill as HELD in one transaction, returning the new invoice id that links its items.
 */
package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster

suspend fun WiPosRepository.holdBill(
    salesMaster: SalesMaster, items: List<SalesItem>
): Long = db.withTransaction {
    val heldMaster = salesMaster.copy(status = "HELD")
    val invoiceId = salesMasterDao.insertInvoice(heldMaster)
    // Items reference the generated id, so the master insert must come first.
    val itemsWithId = items.map { it.copy(invoiceId = invoiceId) }
    salesItemDao.insertItems(itemsWithId)
    invoiceId
}
