/*
 * Builds the JSON object text for one cloud payment row, carrying the amount, tender, change and
 * sort order, with the business and invoice ids fixed per instance.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.SalesPayment

internal class SalesPaymentsJsonItem(private val biz: String, private val invoiceId: Long) {
    /**
     * created_at comes from the payment record, not the current clock.
     */
    operator fun invoke(p: SalesPayment): CharSequence = """{
            "business_id": ${SupabaseSync.s(biz)},
            "device_invoice_id": $invoiceId,
            "method": ${SupabaseSync.s(p.method)},
            "amount": ${p.amount},
            "tendered": ${p.tendered},
            "change_given": ${p.changeGiven},
            "reference": ${SupabaseSync.s(p.reference)},
            "sort_order": ${p.sortOrder},
            "created_at": ${p.createdAt}
        }"""
}
