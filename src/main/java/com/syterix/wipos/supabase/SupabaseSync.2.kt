package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import java.net.URLEncoder

object SupabaseSync {

    // ── Fetch sales_items, grouped by device_invoice_id ──────────────────────

    suspend fun fetchCloudSalesItems(deviceInvoiceIds: List<Long>): Map<Long, List<SalesItem>> = withContext(Dispatchers.IO) {
        // Without credentials, no request is made and the result is an empty map.
        val (token, biz) = creds() ?: return@withContext emptyMap()
        val result = mutableMapOf<Long, MutableList<SalesItem>>()
        try {
            // Batches of 100 keep the in.(...) list in the URL bounded. An empty id list sends no
            // request and returns an empty map. An id repeated in different batches is fetched
            // twice, so its rows are added twice.
            for (chunk in deviceInvoiceIds.chunked(100)) {
                val ids = chunk.joinToString(",")
                val r = Request.Builder()
                    .url("https://cloud-db.example/rest/v1/sales_items?business_id=eq.$biz&device_invoice_id=in.($ids)&select=*")
                    .addHeader("apikey", ANON_KEY).addHeader("Authorization", "Bearer $token").build()
                val resp = http.newCall(r).execute()
                // A non-success status skips only this batch, without any log entry.
                if (resp.isSuccessful) {
                    val arr = JSONArray(resp.body?.string() ?: "[]")
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        val invoiceId = o.getLong("device_invoice_id")
                        result.getOrPut(invoiceId) { mutableListOf() }.add(
                            SalesItem(
                                invoiceId              = 0L,
                                productBarcode         = o.getString("barcode"),
                                productNameSnapshot    = o.getString("product_name_snapshot"),
                                quantitySold           = o.optDouble("quantity_sold", 1.0),
                                variantQty             = o.optDouble("variant_qty", 1.0),
                                unitCostSnapshot       = o.optDouble("unit_cost", 0.0),
                                unitPriceSnapshot      = o.optDouble("unit_price", 0.0),
                                lineDiscount           = o.optDouble("line_discount", 0.0),
                                lineDiscountDescription= o.optString("line_discount_desc", ""),
                                lineTotal              = o.optDouble("line_total", 0.0),
                                isRefunded             = o.optBoolean("is_refunded", false),
                                refundedQty            = o.optDouble("refunded_qty", 0.0),
                                createdAt              = o.optLong("created_at", System.currentTimeMillis()),
                                packageGroupId         = if (o.isNull("package_group_id")) null else o.optString("package_group_id"),
                                packageLabel           = if (o.isNull("package_label"))    null else o.optString("package_label"),
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudSalesItems failed: ${e.message}")
        }
        result
    }

    // ── Fetch sales_payments, grouped by device_invoice_id ───────────────────

    suspend fun fetchCloudSalesPayments(deviceInvoiceIds: List<Long>): Map<Long, List<SalesPayment>> = withContext(Dispatchers.IO) {
        val (token, biz) = creds() ?: return@withContext emptyMap()
        val result = mutableMapOf<Long, MutableList<SalesPayment>>()
        try {
            for (chunk in deviceInvoiceIds.chunked(100)) {
                val ids = chunk.joinToString(",")
                val r = Request.Builder()
                    .url("https://cloud-db.example/rest/v1/sales_payments?business_id=eq.$biz&device_invoice_id=in.($ids)&select=*")
                    .addHeader("apikey", ANON_KEY).addHeader("Authorization", "Bearer $token").build()
                val resp = http.newCall(r).execute()
                if (resp.isSuccessful) {
                    val arr = JSONArray(resp.body?.string() ?: "[]")
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        val invoiceId = o.getLong("device_invoice_id")
                        result.getOrPut(invoiceId) { mutableListOf() }.add(
                            SalesPayment(
                                invoiceId = 0L,
                                method    = o.getString("method"),
                                amount    = o.optDouble("amount", 0.0),
                                tendered  = o.optDouble("tendered", 0.0),
                                changeGiven = o.optDouble("change_given", 0.0),
                                reference = o.optString("reference", ""),
                                sortOrder = o.optInt("sort_order", 0),
                                createdAt = o.optLong("created_at", System.currentTimeMillis()),
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudSalesPayments failed: ${e.message}")
        }
        result
    }

    // ── Fetch product_variants for given barcodes ─────────────────────────────

    suspend fun fetchCloudVariants(barcodes: List<String>): Map<String, List<ProductVariant>> = withContext(Dispatchers.IO) {
        val (token, biz) = creds() ?: return@withContext emptyMap()
        val result = mutableMapOf<String, MutableList<ProductVariant>>()
        try {
            for (chunk in barcodes.chunked(100)) {
                // Barcodes are free text, so each one is URL-encoded while the separating commas
                // stay literal. Numeric invoice ids elsewhere need no encoding.
                val ids = chunk.joinToString(",") { URLEncoder.encode(it, "UTF-8") }
                val r = Request.Builder()
                    .url("https://cloud-db.example/rest/v1/product_variants?business_id=eq.$biz&barcode=in.($ids)&select=*&order=barcode,sort_order")
                    .addHeader("apikey", ANON_KEY).addHeader("Authorization", "Bearer $token").build()
                val resp = http.newCall(r).execute()
                if (resp.isSuccessful) {
                    val arr = JSONArray(resp.body?.string() ?: "[]")
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        val barcode = o.getString("barcode")
                        result.getOrPut(barcode) { mutableListOf() }.add(
                            ProductVariant(
                                id          = 0L,
                                barcode     = barcode,
                                variantName = o.getString("variant_name"),
                                uom         = if (o.isNull("uom")) "pcs" else o.optString("uom", "pcs"),
                                qty         = o.optDouble("qty", 1.0),
                                price       = o.optDouble("price", 0.0),
                                sortOrder   = o.optInt("sort_order", 0),
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudVariants failed: ${e.message}")
        }
        result
    }

    // ── Log product-limit-hit ────────────────────────────────────────────────

    suspend fun logProductLimitHit(deviceId: String): Unit = withContext(Dispatchers.IO) {
        val (token, biz) = creds() ?: return@withContext
        try {
            val body = """{"p_business_id":${s(biz)},"p_device_id":${s(deviceId)}}"""
            val r = Request.Builder()
                .url("https://cloud-db.example/rest/v1/rpc/log_product_limit_hit")
                .addHeader("apikey", ANON_KEY).addHeader("Authorization", "Bearer $token")
                .post(body.toRequestBody(JSON)).build()
            // The response body is unused, so closing it right away releases the connection.
            http.newCall(r).execute().close()
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "logProductLimitHit failed: ${e.message}")
        }
    }
}
