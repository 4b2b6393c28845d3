/*
 * Maps an EmployeeStat to its cashierName string, as one shared function instance.
 */
package com.syterix.wipos.ui.report

import kotlin.jvm.internal.Lambda

internal object EmployeeCashierNameKey : Lambda<Any?>(1), Function1<EmployeeStat, Any?> {
    override fun invoke(it: EmployeeStat): String = it.cashierName
}
