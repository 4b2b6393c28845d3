package com.syterix.wipos.ui.report

import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the item at that position.
class EmployeeKeyAt(
    private val key: (EmployeeStat) -> Any,
    private val items: List<EmployeeStat>
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * index must be within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
