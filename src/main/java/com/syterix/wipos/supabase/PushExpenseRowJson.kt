/*
 * Renders one Expense as a JSON object for the expenses upsert, with the business id fixed at
 * construction so one instance can be handed to joinToString as its transform.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Expense

/**
 * Amount and timestamps are interpolated raw, and a null recurrenceDay is written as the literal
 * null so the object stays valid JSON.
 */
internal class PushExpenseRowJson(private val biz: String) : (Expense) -> CharSequence { override fun invoke(e: Expense) = """{
                        "business_id": ${SupabaseSync.s(biz)},
                        "expense_id": ${SupabaseSync.s(e.expenseId)},
                        "category_id": ${SupabaseSync.sn(e.categoryId)},
                        "amount": ${e.amount},
                        "note": ${SupabaseSync.s(e.note)},
                        "incurred_on": ${SupabaseSync.s(e.incurredOn)},
                        "recurrence": ${SupabaseSync.s(e.recurrence)},
                        "recurrence_day": ${e.recurrenceDay ?: "null"},
                        "created_by_employee_id": ${SupabaseSync.sn(e.createdByEmployeeId)},
                        "created_at": ${e.createdAt},
                        "updated_at": ${e.updatedAt}
                    }""" }
