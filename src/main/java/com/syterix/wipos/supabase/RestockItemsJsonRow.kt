/*
 * Builds the JSON object text for one restock line, linking it to its restock through a device
 * restock id fixed at construction.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.RestockItem

/**
 * Create one instance per restock: for restock 7, every line it formats carries
 * "device_restock_id": 7.
 */
internal class RestockItemsJsonRow(private val biz: String, private val restockId: Long) : (RestockItem) -> CharSequence {
    override fun invoke(i: RestockItem) = """{
            "business_id": ${SupabaseSync.s(biz)},
            "device_restock_id": $restockId,
            "barcode": ${SupabaseSync.s(i.barcode)},
            "product_name_snapshot": ${SupabaseSync.s(i.productNameSnapshot)},
            "qty": ${i.qty},
            "unit": ${SupabaseSync.s(i.unit)},
            "unit_cost": ${i.unitCost}
        }"""
}
