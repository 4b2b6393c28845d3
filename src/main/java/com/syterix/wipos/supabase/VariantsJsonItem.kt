/*
 * Builds the JSON object text for one cloud product-variant row under a fixed business and
 * barcode.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.ProductVariant

internal class VariantsJsonItem(private val biz: String, private val barcode: String) {
    operator fun invoke(v: ProductVariant): CharSequence {
        // The clock is read once, so created_at and updated_at carry the same value, which is the
        // time of this call rather than any stored value.
        val now = System.currentTimeMillis()
        return """{
            "business_id": ${SupabaseSync.s(biz)},
            "barcode": ${SupabaseSync.s(barcode)},
            "variant_name": ${SupabaseSync.s(v.variantName)},
            "uom": ${SupabaseSync.s(v.uom)},
            "qty": ${v.qty},
            "price": ${v.price},
            "sort_order": ${v.sortOrder},
            "created_at": $now,
            "updated_at": $now
        }"""
    }
}
