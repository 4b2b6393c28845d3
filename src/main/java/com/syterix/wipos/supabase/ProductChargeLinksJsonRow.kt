/*
 * Builds the JSON object text for one link between a product barcode and an additional charge
 * group.
 */
package com.syterix.wipos.supabase

/**
 * One instance per product: it is called once per linked group cloud id, repeating the same
 * barcode.
 */
internal class ProductChargeLinksJsonRow(private val biz: String, private val barcode: String) : (String) -> CharSequence {
    override fun invoke(groupCloudId: String) = """{
            "business_id": ${SupabaseSync.s(biz)},
            "barcode":     ${SupabaseSync.s(barcode)},
            "group_id":    ${SupabaseSync.s(groupCloudId)}
        }"""
}
