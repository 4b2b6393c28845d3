/*
 * Builds the JSON object text for one cloud commission row from a device record, stamping the
 * instance's fixed business and invoice ids onto each row.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.SalesItemCommission

/**
 * Because invoke is an operator, an instance can be called like a function on each commission.
 */
internal class SalesItemCommissionsJsonItem(private val biz: String, private val invoiceId: Long) {
    // One commission row: employee, rate/basis snapshot, amounts, reversed flag, timestamp.
    operator fun invoke(c: SalesItemCommission): CharSequence = """{
            "business_id": ${SupabaseSync.s(biz)},
            "device_invoice_id": $invoiceId,
            "device_item_id": ${c.itemId},
            "employee_id": ${SupabaseSync.s(c.employeeId)},
            "percent_snapshot": ${c.percentSnapshot},
            "basis_snapshot": ${SupabaseSync.s(c.basisSnapshot)},
            "base_amount": ${c.baseAmount},
            "commission_amount": ${c.commissionAmount},
            "reversed": ${c.reversed},
            "created_at": ${c.createdAt}
        }"""
}
