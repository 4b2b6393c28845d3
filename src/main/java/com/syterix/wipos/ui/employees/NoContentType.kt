/*
 * A content-type function that returns null for every employee, ignoring its argument.
 */
package com.syterix.wipos.ui.employees

import com.syterix.wipos.db.entities.Employee

internal object NoContentType :
    Function1<Employee, Any?> {
    override fun invoke(employee: Employee): Any? {
        return null
    }
}
