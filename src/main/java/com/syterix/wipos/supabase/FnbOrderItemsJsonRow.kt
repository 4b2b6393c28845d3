/*
 * Builds the JSON object text for one food-and-beverage order line, linking it to its order
 * through a device order id fixed at construction.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.FnbOrderItem

/**
 * Create one instance per order: every item it formats carries the same orderId, for example order
 * 42 gives "device_order_id": 42 on each line.
 */
internal class FnbOrderItemsJsonRow(private val biz: String, private val orderId: Long) : (FnbOrderItem) -> CharSequence {
    override fun invoke(i: FnbOrderItem) = """{
            "business_id":              ${SupabaseSync.s(biz)},
            "device_order_id":          $orderId,
            "product_barcode":          ${SupabaseSync.s(i.productBarcode)},
            "product_name_snapshot":    ${SupabaseSync.s(i.productNameSnapshot)},
            "qty":                      ${i.qty},
            "unit_price":               ${i.unitPrice},
            "modifier_names_snapshot":  ${SupabaseSync.s(i.modifierNamesSnapshot)},
            "modifier_total":           ${i.modifierTotal},
            "note":                     ${SupabaseSync.s(i.note)},
            "fired_to_kitchen":         ${i.firedToKitchen},
            "course":                   ${i.course},
            "line_total":               ${i.lineTotal}
        }"""
}
