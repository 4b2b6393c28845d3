/*
 * Upserts products matched on business_id plus barcode, and publishes progress through
 * _productSyncStatus and _lastProductSyncTime around the request.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.util.AppLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Upsert products and publish the sync status and last sync time. */
suspend fun SupabaseSync.pushProducts(products: List<Product>): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    // The status moves to Syncing only after credentials are found, and without them the call
    // returns false with the status unchanged.
    _productSyncStatus.value = ProductSyncStatus.Syncing
    try {
        if (products.isNotEmpty()) {
            upsert("products?on_conflict=business_id,barcode", token,
                buildProductsJson(bizId, products))
        }
        // The sync time is recorded even when the list is empty and no request was sent.
        _lastProductSyncTime.value = System.currentTimeMillis()
        _productSyncStatus.value = ProductSyncStatus.Success
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushProducts failed: ${e.message}")
        // An exception with a null message is reported as "Sync failed".
        _productSyncStatus.value = ProductSyncStatus.Error(e.message ?: "Sync failed")
        false
    }
}
