/*
 * Pairs an employee with the permissions granted to them, and has checks for one permission in
 * that set.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.Permission

data class EmployeeAuth(val employee: Employee, val permissions: Set<Permission>) {
    fun has(permission: Permission): Boolean = permission in permissions
}
