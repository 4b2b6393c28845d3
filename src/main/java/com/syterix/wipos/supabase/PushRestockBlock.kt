package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster
import com.syterix.wipos.util.AppLogger

// Pushes a restock invoice and its items: upserts the restock_master row, then
// replaces this restock's restock_items rows (delete, then insert) so that
// re-pushing the same restock doesn't duplicate its items.
// Failures are logged and swallowed.
internal class PushRestockBlock(
    private val restockId: Long,
    private val master: RestockMaster,
    private val items: List<RestockItem>
) {
    suspend operator fun invoke() {
        // Without credentials this returns silently: nothing is pushed and nothing is logged.
        val (token, bizId) = SupabaseSync.creds() ?: return
        try {
            // 1. MASTER upsert, keyed on (business_id, device_restock_id).
            SupabaseSync.upsert(
                table = "restock_master?on_conflict=business_id,device_restock_id",
                token = token,
                data = SupabaseSync.buildRestockMasterJson(restockId, bizId, master)
            )

            // 2. ITEMS — delete-then-reinsert so a re-push can't double up.
            SupabaseSync.deleteWhere(
                table = "restock_items",
                whereClause = "business_id=eq.$bizId&device_restock_id=eq.$restockId",
                token = token
            )
            // The delete above always runs, so a restock pushed with an empty item list ends with
            // no restock_items rows on the server.
            if (items.isNotEmpty()) {
                SupabaseSync.insert(
                    table = "restock_items",
                    token = token,
                    data = SupabaseSync.buildRestockItemsJson(restockId, bizId, items)
                )
            }
        } catch (e: Exception) {
            // If the insert throws after the delete succeeded, the server keeps the master row
            // with no items until the next successful push.
            AppLogger.w("SupabaseSync", "pushRestock failed: ${e.message}")
        }
    }
}
