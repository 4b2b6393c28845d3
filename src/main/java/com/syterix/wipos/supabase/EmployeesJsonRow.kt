/*
 * Builds the JSON object text for one employee, including the stored PIN hash and salt and the
 * role id the employee is linked to.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Employee

internal class EmployeesJsonRow(private val biz: String) : (Employee) -> CharSequence {
    /**
     * updated_at comes from the entity, so an unchanged employee keeps the same timestamp across
     * uploads.
     */
    override fun invoke(e: Employee) = """{
            "business_id": ${SupabaseSync.s(biz)},
            "employee_id": ${SupabaseSync.s(e.employeeId)},
            "name":        ${SupabaseSync.s(e.name)},
            "pin_hash":    ${SupabaseSync.s(e.pinHash)},
            "pin_salt":    ${SupabaseSync.s(e.pinSalt)},
            "role_id":     ${SupabaseSync.s(e.roleId)},
            "is_active":   ${e.isActive},
            "updated_at":  ${e.updatedAt}
        }"""
}
