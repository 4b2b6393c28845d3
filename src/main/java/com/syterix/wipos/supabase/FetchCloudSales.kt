/*
 * Pulls completed sales headers for the current business, oldest first. Each is paired with the
 * invoice id it had on its source device, inside a CloudSaleRecord. Like the product fetch, the
 * result keeps fetchAllRows' completeness flag. It reports incomplete when credentials are missing
 * or mapping fails.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── fetchCloudSales ───────────────────────────────────────────────────────────

/**
 * Fetch all sales for this device's business_id that have status=COMPLETED.
 * Returns a list of CloudSaleRecord entries (cloud device invoice id + header).
 */
internal suspend fun SupabaseSync.fetchCloudSales(since: Long = 0L): CloudFetchResult<CloudSaleRecord> = withContext(Dispatchers.IO) {
    val (token, biz) = creds() ?: return@withContext CloudFetchResult(emptyList(), complete = false)
    // Incremental fetches filter on the sale timestamp, not updated_at. For example, since = 5000
    // keeps only sales whose timestamp is above 5000, so a later edit to an older sale does not
    // pass this filter.
    val sinceFilter = if (since > 0L) "&timestamp=gt.$since" else ""
    val (rows, complete) = fetchAllRows(
        "sales_master",
        "business_id=eq.$biz&status=eq.COMPLETED$sinceFilter&select=*&order=timestamp.asc",
        token
    )
    try {
        val sales = rows.map { o ->
            val deviceId = o.getLong("device_invoice_id")
            // status is fixed rather than read, because the query already keeps only COMPLETED
            // rows. A JSON null in a nullable column becomes Kotlin null. Missing amounts fall
            // back to 0.0, the payment method to CASH, the type to SALE and the timestamps to the
            // current time.
            val sm = SalesMaster(
                0L,
                invoiceNumber     = o.getString("invoice_number"),
                timestamp         = o.optLong("timestamp", System.currentTimeMillis()),
                subtotal          = o.optDouble("subtotal", 0.0),
                discountAmount    = o.optDouble("discount_amount", 0.0),
                discountPercent   = o.optDouble("discount_percent", 0.0),
                totalAmount       = o.optDouble("total_amount", 0.0),
                amountPaid        = o.optDouble("amount_paid", 0.0),
                changeGiven       = o.optDouble("change_given", 0.0),
                paymentMethod     = o.optString("payment_method", "CASH"),
                transactionType   = o.optString("transaction_type", "SALE"),
                status            = "COMPLETED",
                discountDesc      = o.optString("discount_desc", ""),
                billRemark        = if (o.isNull("bill_remark")) null else o.optString("bill_remark"),
                originalInvoiceId = if (o.isNull("original_invoice_id")) null else o.optLong("original_invoice_id"),
                customerName      = if (o.isNull("customer_name")) null else o.optString("customer_name"),
                customerPhone     = if (o.isNull("customer_phone")) null else o.optString("customer_phone"),
                createdAt         = o.optLong("created_at", System.currentTimeMillis()),
                updatedAt         = o.optLong("updated_at", System.currentTimeMillis()),
                1,
                taxAmount         = o.optDouble("tax_amount", 0.0),
                roundingAmount    = o.optDouble("rounding_amount", 0.0),
                voidReason        = if (o.isNull("void_reason")) null else o.optString("void_reason"),
                cashierName       = if (o.isNull("cashier_name")) null else o.optString("cashier_name"),
                receiptToken      = o.optString("receipt_token", "")
            )
            CloudSaleRecord(deviceId, sm)
        }
        CloudFetchResult(sales, complete)
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudSales mapping failed: ${e.message}")
        CloudFetchResult(emptyList(), complete = false)
    }
}
