/*
 * Upserts employees into the employees table keyed by business and employee id, using the body
 * that buildEmployeesJson makes from the business id and the list.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SupabaseSync.pushEmployees(employees: List<Employee>): Boolean = withContext(Dispatchers.IO) {
    val (token, biz) = creds() ?: return@withContext false
    try {
        if (employees.isNotEmpty()) {
            upsert("employees?on_conflict=business_id,employee_id", token, buildEmployeesJson(biz, employees))
        }
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushEmployees failed: ${e.message}"); false }
}
