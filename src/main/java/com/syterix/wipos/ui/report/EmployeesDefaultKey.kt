/*
 * A function that ignores its argument and always returns null.
 */
package com.syterix.wipos.ui.report

import kotlin.jvm.internal.Lambda

object EmployeesDefaultKey : Lambda<Nothing?>(1), Function1<Any, Nothing?> {
    override fun invoke(it: Any): Nothing? = null
}
