package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesItemCommission
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.util.AppLogger

// Pushes one sale: upserts the sales_master row keyed on
// (business_id, device_invoice_id), then replaces this invoice's rows in
// sales_items, sales_payments and sales_item_commissions (delete, then insert)
// so that re-pushing the same sale doesn't duplicate them.
internal class PushSaleBlock(
    private val invoiceId: Long,
    private val master: SalesMaster,
    private val items: List<SalesItem>,
    private val payments: List<SalesPayment>,
    private val commissions: List<SalesItemCommission>
) {
    // Returns false when there are no credentials or any step fails.
    // A master upsert rejected with "cannot modify financial fields" is only
    // logged; the child rows are still pushed in that case.
    suspend operator fun invoke(): Boolean {
        val (token, bizId) = SupabaseSync.creds() ?: return false
        return try {
            try {
                // 1. MASTER upsert.
                SupabaseSync.upsert(
                    table = "sales_master?on_conflict=business_id,device_invoice_id",
                    token = token,
                    data = SupabaseSync.buildSalesMasterJson(invoiceId, bizId, master)
                )
            } catch (e: Exception) {
                // The match uses the message text only. A null message or any other error is
                // rethrown and fails the whole push.
                if (e.message?.contains("cannot modify financial fields") == true) {
                    AppLogger.w("SupabaseSync", "pushSale: invoice $invoiceId is already finalized on the server with a differing legacy field — skipping the master upsert: ${e.message}")
                } else {
                    // Rethrowing skips every child step, so the invoice's existing items, payments
                    // and commissions on the server stay as they were.
                    throw e
                }
            }

            // 2. ITEMS — delete-then-reinsert.
            SupabaseSync.deleteWhere(
                table = "sales_items",
                whereClause = "business_id=eq.$bizId&device_invoice_id=eq.$invoiceId",
                token = token
            )
            // The delete runs even for an empty list, so an empty list clears this invoice's
            // sales_items rows.
            if (items.isNotEmpty()) {
                SupabaseSync.insert(
                    table = "sales_items",
                    token = token,
                    data = SupabaseSync.buildSalesItemsJson(invoiceId, bizId, items)
                )
            }

            // 3. PAYMENTS — delete-then-reinsert.
            SupabaseSync.deleteWhere(
                table = "sales_payments",
                whereClause = "business_id=eq.$bizId&device_invoice_id=eq.$invoiceId",
                token = token
            )
            // As with items, an empty payments list leaves no sales_payments rows for this
            // invoice.
            if (payments.isNotEmpty()) {
                SupabaseSync.insert(
                    table = "sales_payments",
                    token = token,
                    data = SupabaseSync.buildSalesPaymentsJson(invoiceId, bizId, payments)
                )
            }

            // 4. COMMISSIONS — delete-then-reinsert.
            SupabaseSync.deleteWhere(
                table = "sales_item_commissions",
                whereClause = "business_id=eq.$bizId&device_invoice_id=eq.$invoiceId",
                token = token
            )
            // An empty commissions list likewise clears this invoice's sales_item_commissions
            // rows.
            if (commissions.isNotEmpty()) {
                SupabaseSync.insert(
                    table = "sales_item_commissions",
                    token = token,
                    data = SupabaseSync.buildSalesItemCommissionsJson(invoiceId, bizId, commissions)
                )
            }
            // The steps stop at the first failure. For example, if the payments insert throws,
            // items are already replaced, payments are deleted, and commissions are untouched.
            true
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "pushSale failed: ${e.message}")
            false
        }
    }
}
