/*
 * Turns a per-employee key function into one taking an index into items, looking the employee up
 * first.
 */
package com.syterix.wipos.ui.employees

import com.syterix.wipos.db.entities.Employee

internal class ItemKey(private val key: (Employee) -> Any,private val items: List<Employee>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
