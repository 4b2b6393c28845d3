package com.syterix.wipos.ui.report

import kotlin.jvm.internal.Lambda

// Maps a list index to the content type of the item at that position.
class EmployeeContentTypeAt(
    private val contentType: (EmployeeStat) -> Any,
    private val items: List<EmployeeStat>
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * index must be within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
