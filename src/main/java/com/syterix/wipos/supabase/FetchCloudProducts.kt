/*
 * Downloads the business's product rows, optionally only those changed after a given time, and
 * maps them into Product entities. The result carries the completeness flag from fetchAllRows.
 * That flag is set to incomplete whenever credentials are missing or any row fails to map, so
 * callers can tell a partial download from a full one.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── fetchCloudProducts ────────────────────────────────────────────────────────

internal suspend fun SupabaseSync.fetchCloudProducts(since: Long = 0L): CloudFetchResult<Product> = withContext(Dispatchers.IO) {
    val (token, biz) = creds() ?: return@withContext CloudFetchResult(emptyList(), complete = false)
    // A positive since narrows the query to later updated_at values: for example, since = 5000
    // appends "&updated_at=gt.5000". Zero or a negative value fetches every product.
    val sinceFilter  = if (since > 0L) "&updated_at=gt.$since" else ""
    val (rows, complete) = fetchAllRows("products", "business_id=eq.$biz$sinceFilter&select=*", token)
    try {
        // A row missing barcode or product_name makes getString throw, which drops the whole
        // batch. Every other column has a fallback. Nullable text columns are checked with isNull
        // first, so a null there becomes the default, or stays null for image_url.
        val products = rows.map { o ->
            Product(
                barcode              = o.getString("barcode"),
                productName          = o.getString("product_name"),
                itemCost             = o.optDouble("item_cost", 0.0),
                sellingPrice         = o.optDouble("selling_price", 0.0),
                stockBalance         = o.optDouble("stock_balance", 0.0),
                unit                 = if (o.isNull("unit")) "pcs" else o.optString("unit", "pcs"),
                category             = if (o.isNull("category")) "" else o.optString("category", ""),
                description          = if (o.isNull("description")) "" else o.optString("description", ""),
                backorderEnabled     = o.optBoolean("backorder_enabled", false),
                lowStockAlert        = o.optInt("low_stock_alert", 5),
                sellByWeight         = o.optBoolean("sell_by_weight", false),
                useScaleBarcode      = o.optBoolean("use_scale_barcode", false),
                hasVariant           = o.optBoolean("has_variant", false),
                hasAdditionalPrice    = o.optBoolean("has_additional_price", false),
                additionalPriceType   = o.optString("additional_price_type", "FLAT"),
                additionalPriceValue  = o.optDouble("additional_price_value", 0.0),
                additionalPriceDesc   = if (o.isNull("additional_price_desc")) "" else o.optString("additional_price_desc", ""),
                imageUrl             = if (o.isNull("image_url")) null else o.optString("image_url"),
                isActive             = o.optBoolean("is_active", true),
                createdAt            = o.optLong("created_at", System.currentTimeMillis()),
                updatedAt            = o.optLong("updated_at", System.currentTimeMillis())
            )
        }
        CloudFetchResult(products, complete)
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudProducts mapping failed: ${e.message}")
        CloudFetchResult(emptyList(), complete = false)
    }
}
