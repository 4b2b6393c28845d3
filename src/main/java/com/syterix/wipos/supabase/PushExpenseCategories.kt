/*
 * Upserts the business's expense categories to the remote expense_categories table, keyed on
 * business and category id, and reports the outcome as a Boolean instead of throwing.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.ExpenseCategory
import com.syterix.wipos.util.AppLogger

suspend fun pushExpenseCategories(cats: List<ExpenseCategory>): Boolean {
    val (token, biz) = SupabaseSync.creds() ?: return false
    return try {
        // An empty list sends no request but still counts as success.
        if (cats.isNotEmpty()) {
            SupabaseSync.upsert(
                "expense_categories?on_conflict=business_id,category_id",
                token,
                SupabaseSync.buildExpenseCategoriesJson(biz, cats)
            )
        }
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushExpenseCategories failed: ${e.message}"); false }
}
