/*
 * Builds the JSON object text for one item inside a package option, naming the product by barcode
 * with its quantity.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.PackageOptionItem

internal class PackageOptionItemsJsonRow(private val biz: String) : (PackageOptionItem) -> CharSequence {
    /**
     * The row has no id field of its own and uses the entity's updatedAt for updated_at.
     */
    override fun invoke(i: PackageOptionItem) = """{
            "business_id":     ${SupabaseSync.s(biz)},
            "option_id":       ${SupabaseSync.s(i.optionId)},
            "product_barcode": ${SupabaseSync.s(i.productBarcode)},
            "qty":             ${i.qty},
            "updated_at":      ${i.updatedAt}
        }"""
}
