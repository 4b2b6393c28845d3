/*
 * Builds the JSON object text for one package option, linking it to its package by package id with
 * its price and sort order.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.PackageOption

internal class PackageOptionsJsonRow(private val biz: String) : (PackageOption) -> CharSequence {
    /**
     * price, is_active and sort_order go in unquoted; updated_at is the entity's stored value, not
     * the current clock.
     */
    override fun invoke(o: PackageOption) = """{
            "business_id": ${SupabaseSync.s(biz)},
            "option_id":   ${SupabaseSync.s(o.optionId)},
            "package_id":  ${SupabaseSync.s(o.packageId)},
            "name":        ${SupabaseSync.s(o.name)},
            "price":       ${o.price},
            "is_active":   ${o.isActive},
            "sort_order":  ${o.sortOrder},
            "updated_at":  ${o.updatedAt}
        }"""
}
