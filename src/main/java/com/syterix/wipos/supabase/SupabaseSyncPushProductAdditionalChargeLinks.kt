/*
 * Replaces the remote links between one product, identified by barcode, and its additional-charge
 * groups: all rows for this business and barcode are deleted, then rows for the given group cloud
 * ids are inserted.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Replace one product's additional-charge group links: delete the remote rows, then insert the new ones. */
suspend fun SupabaseSync.pushProductAdditionalChargeLinks(
    barcode: String,
    groupCloudIds: List<String>
): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        // Only the delete filter uses the URL-encoded barcode, while the insert body is built from
        // the raw barcode.
        val enc = URLEncoder.encode(barcode, "UTF-8")
        deleteWhere("product_additional_charge_groups",
            "business_id=eq.$bizId&barcode=eq.$enc", token)
        // With an empty list the product ends with no charge-group links and the call returns
        // true.
        if (groupCloudIds.isNotEmpty()) {
            insert("product_additional_charge_groups", token,
                buildProductChargeLinksJson(bizId, barcode, groupCloudIds))
        }
        true
    } catch (e: Exception) {
        AppLogger.w(
            "SupabaseSync", "pushProductAdditionalChargeLinks failed: ${e.message}")
        false
    }
}
