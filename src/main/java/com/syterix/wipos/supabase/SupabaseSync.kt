package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.Expense
import com.syterix.wipos.db.entities.ExpenseCategory
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.util.AppLogger

object SupabaseSync {
    // ── Fetch: Cloud → Local ─────────────────────────────────────────────────

    suspend fun fetchCloudDiscountRules(): List<DiscountRule> {
        // Without credentials this returns an empty list, the same result as a business with no
        // rules, so callers cannot tell the two apart.
        val (token, businessId) = creds() ?: return emptyList()
        // The PostgREST filter limits rows to the current business, and only the first component
        // of the fetch result is used. An exception from the fetch is outside the try and reaches
        // the caller.
        val (rows) = fetchAllRows("discount_rules", "business_id=eq.$businessId&select=*", token)
        // If one row lacks a required key, getString throws and the whole batch becomes an empty
        // list; no partial result is kept.
        return try {
            // Nullable columns are checked with isNull first, so a JSON null becomes a Kotlin null
            // instead of a default. Cloud rows are stored with isSynced = 1, and a missing
            // updated_at falls back to the fetch time.
            rows.map { o ->
                DiscountRule(
                    ruleId = o.getString("rule_id"),
                    name = o.getString("name"),
                    discountType = o.optString("discount_type", "PERCENT"),
                    value = o.optDouble("value", 0.0),
                    appliesTo = o.optString("applies_to", "BILL"),
                    requireTagId = if (o.isNull("require_tag_id")) null else o.optString("require_tag_id"),
                    minSpend = if (o.isNull("min_spend")) null else o.getDouble("min_spend"),
                    startsAt = if (o.isNull("starts_at")) null else o.getLong("starts_at"),
                    endsAt = if (o.isNull("ends_at")) null else o.getLong("ends_at"),
                    isActive = o.optBoolean("is_active", true),
                    updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                    isSynced = 1
                )
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudDiscountRules mapping failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun fetchCloudEmployees(): List<Employee> {
        val (token, businessId) = creds() ?: return emptyList()
        val (rows) = fetchAllRows("employees", "business_id=eq.$businessId&select=*", token)
        return try {
            rows.map { o ->
                Employee(
                    employeeId = o.getString("employee_id"),
                    name = o.getString("name"),
                    pinHash = o.getString("pin_hash"),
                    pinSalt = o.getString("pin_salt"),
                    roleId = o.getString("role_id"),
                    isActive = o.optBoolean("is_active", true),
                    updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                    isSynced = 1
                )
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudEmployees mapping failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun fetchCloudExpenseCategories(): List<ExpenseCategory> {
        val (token, businessId) = creds() ?: return emptyList()
        val (rows) = fetchAllRows("expense_categories", "business_id=eq.$businessId&select=*", token)
        return try {
            rows.map { o ->
                ExpenseCategory(
                    categoryId = o.getString("category_id"),
                    name = o.getString("name"),
                    isActive = o.optBoolean("is_active", true),
                    updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                    isSynced = 1
                )
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudExpenseCategories mapping failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun fetchCloudExpenses(): List<Expense> {
        val (token, businessId) = creds() ?: return emptyList()
        val (rows) = fetchAllRows("expenses", "business_id=eq.$businessId&select=*", token)
        return try {
            // When absent, createdAt falls back to 0 but updatedAt falls back to the current time.
            rows.map { o ->
                Expense(
                    expenseId = o.getString("expense_id"),
                    categoryId = if (o.isNull("category_id")) null else o.optString("category_id"),
                    amount = o.optDouble("amount", 0.0),
                    note = o.optString("note", ""),
                    incurredOn = o.getString("incurred_on"),
                    recurrence = o.optString("recurrence", "ONCE"),
                    recurrenceDay = if (o.isNull("recurrence_day")) null else o.getInt("recurrence_day"),
                    createdByEmployeeId = if (o.isNull("created_by_employee_id")) null else o.optString("created_by_employee_id"),
                    createdAt = o.optLong("created_at", 0L),
                    updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                    isSynced = 1
                )
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudExpenses mapping failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun fetchCloudFnbTables(): List<FnbTable> {
        val (token, businessId) = creds() ?: return emptyList()
        val (rows) = fetchAllRows("fnb_tables", "business_id=eq.$businessId&select=*", token)
        return try {
            // When the cloud row omits them, seats defaults to 4 and status to "EMPTY"; the cloud
            // key goes into id, not the leading positional argument.
            rows.map { o ->
                FnbTable(
                    0L,
                    section = o.optString("section", ""),
                    label = o.getString("label"),
                    seats = o.optInt("seats", 4),
                    status = o.optString("status", "EMPTY"),
                    reserveName = o.optString("reserve_name", ""),
                    reservePhone = o.optString("reserve_phone", ""),
                    id = o.getString("id"),
                    isSynced = 1
                )
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudFnbTables mapping failed: ${e.message}")
            emptyList()
        }
    }
}
