/*
 * Builds the JSON object text for one package bundle, keyed by business id and package id.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.PackageBundle

internal class PackagesJsonRow(private val biz: String) : (PackageBundle) -> CharSequence {
    /**
     * image_url goes through sn while name and description go through s; updated_at is the
     * entity's own stored value.
     */
    override fun invoke(p: PackageBundle) = """{
            "business_id":  ${SupabaseSync.s(biz)},
            "package_id":   ${SupabaseSync.s(p.packageId)},
            "name":         ${SupabaseSync.s(p.name)},
            "description":  ${SupabaseSync.s(p.description)},
            "image_url":    ${SupabaseSync.sn(p.imageUrl)},
            "is_active":    ${p.isActive},
            "sort_order":   ${p.sortOrder},
            "updated_at":   ${p.updatedAt}
        }"""
}
