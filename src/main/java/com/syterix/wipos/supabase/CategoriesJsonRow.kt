/*
 * Builds the JSON object text for one category row, keyed by business id and category id and
 * carrying the category's own updatedAt.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Category

internal class CategoriesJsonRow(private val biz: String) : (Category) -> CharSequence {
    override fun invoke(c: Category) = """{
            "business_id":  ${SupabaseSync.s(biz)},
            "category_id":  ${SupabaseSync.s(c.categoryId)},
            "name":         ${SupabaseSync.s(c.name)},
            "image_url":    ${SupabaseSync.sn(c.imageUrl)},
            "is_active":    ${c.isActive},
            "sort_order":   ${c.sortOrder},
            "updated_at":   ${c.updatedAt}
        }"""
}
