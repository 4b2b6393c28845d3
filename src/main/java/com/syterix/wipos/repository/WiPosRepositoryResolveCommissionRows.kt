/*
 * Builds the commission rows for a sale, with at most one per line and in the same order as items.
 * FOC sales, and sales where no line has an employee, give an empty list. Otherwise each line's
 * net amount goes to CommissionEngine.resolve, together with a category id found through the
 * product's category name. The net is gross minus the line discount minus the line's share of the
 * bill discount.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.commission.CommissionEngine
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesItemCommission
import com.syterix.wipos.db.entities.SalesMaster

import kotlin.ranges.coerceAtLeast

internal suspend fun WiPosRepository.resolveCommissionRows(
    master: SalesMaster,
    items: List<SalesItem>,
): List<SalesItemCommission?> {
    val allocations = if (master.transactionType == "FOC" || items.all { it.employeeId == null }) {
        emptyList<SalesItemCommission>()
    } else {
        val ctx = getCommissionContext()
        val catIdByName = getCategoryIdByName()
        // Each distinct barcode is looked up once; a barcode with no product maps to null, so that
        // line's catId is null.
        val catNameByBarcode = items.map { it.barcode }.distinct().associateWith { getProductByBarcode(it)?.category }
        val grosses = items.map { it.unitPrice * it.quantitySold }
        // Spread the bill-level discount over the lines in proportion to their gross amounts.
        val billShares = CommissionEngine.allocateBillDiscount(grosses, master.discountAmount)
        items.mapIndexed { i, item ->
            val emp = item.employeeId ?: return@mapIndexed null
            val gross = grosses[i]
            // Example: gross 10.0, lineDiscount 2.0 and bill share 9.0 give -1.0, which is clamped
            // to 0.0.
            val net = (gross - item.lineDiscount - billShares[i]).coerceAtLeast(0.0)
            val catId = catNameByBarcode[item.barcode]?.let { catIdByName[it] }
            CommissionEngine.resolve(
                CommissionEngine.LineInput(emp, item.barcode, catId, gross, net),
                ctx,
            )?.let { spec ->
                SalesItemCommission(
                    invoiceId = 0L,
                    itemId = 0L,
                    employeeId = spec.employeeId,
                    percentSnapshot = spec.percent,
                    basisSnapshot = spec.basis,
                    baseAmount = spec.baseAmount,
                    commissionAmount = spec.commissionAmount,
                    createdAt = master.timestamp,
                )
            }
        }
    }
    return allocations
}
