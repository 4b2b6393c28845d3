/*
 * Turns a per-employee content-type function into one taking an index into items; an out-of-range
 * index throws.
 */
package com.syterix.wipos.ui.employees

import com.syterix.wipos.db.entities.Employee

internal class ItemContentType(private val contentType: (Employee) -> Any?,private val items: List<Employee>) :
    Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
