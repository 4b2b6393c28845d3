/*
 * Replaces the remote modifier-group links of one product by barcode, using the same
 * delete-then-insert order as the additional-charge links but on the product_modifier_groups
 * table.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Replace one product's modifier group links: delete the remote rows, then insert the new ones. */
suspend fun SupabaseSync.pushProductModifierLinks(
    barcode: String,
    groupCloudIds: List<String>
): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        val enc = URLEncoder.encode(barcode, "UTF-8")
        // The delete runs first and whatever the list holds, so an empty groupCloudIds clears
        // every link for this barcode.
        deleteWhere("product_modifier_groups",
            "business_id=eq.$bizId&barcode=eq.$enc", token)
        if (groupCloudIds.isNotEmpty()) {
            insert("product_modifier_groups", token,
                buildProductModifierLinksJson(bizId, barcode, groupCloudIds))
        }
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushProductModifierLinks failed: ${e.message}")
        false
    }
}
