/*
 * Builds a JSON array string of expense category rows for a sync request body, with each row
 * carrying the business id.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.ExpenseCategory

internal fun SupabaseSync.buildExpenseCategoriesJson(biz: String, categories: List<ExpenseCategory>): String =
    "[" + categories.joinToString(",") { c ->
        """{"business_id": ${s(biz)}, "category_id": ${s(c.categoryId)}, "name": ${s(c.name)},
                        "is_active": ${c.isActive}, "updated_at": ${c.updatedAt}}"""
    } + "]"
