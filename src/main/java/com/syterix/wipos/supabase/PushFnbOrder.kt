/*
 * Syncs one Fnb order: the order header is upserted keyed on business and device order id, then
 * the remote item rows for that order are replaced wholesale. The steps run in sequence and stop
 * at the first exception, which is logged and turns into false.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.util.AppLogger

suspend fun pushFnbOrder(
    orderId: Long,
    order: FnbOrder,
    tableLabel: String?,
    items: List<FnbOrderItem>
): Boolean {
    val (token, biz) = SupabaseSync.creds() ?: return false
    return try {
        SupabaseSync.upsert(
            "fnb_orders?on_conflict=business_id,device_order_id",
            token,
            SupabaseSync.buildFnbOrderJson(orderId, biz, order, tableLabel)
        )
        // Replace the order's items: drop the stored rows, then insert the current ones.
        SupabaseSync.deleteWhere(
            "fnb_order_items",
            "business_id=eq.$biz&device_order_id=eq.$orderId",
            token
        )
        // With an empty list nothing is inserted, so the order ends up with no stored items
        // because the delete above has already run.
        if (items.isNotEmpty()) {
            SupabaseSync.insert(
                "fnb_order_items",
                token,
                SupabaseSync.buildFnbOrderItemsJson(orderId, biz, items)
            )
        }
        // Reached only after the header upsert, the delete and any insert have all returned
        // without throwing.
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushFnbOrder failed: ${e.message}"); false }
}
