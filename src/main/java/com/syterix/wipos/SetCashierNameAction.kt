/*
 * A suspending step that passes the settings' cashier name to the POS view model. Both states are
 * read at call time, and any non-empty employee list makes it a no-op.
 */
package com.syterix.wipos

import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.AppSettings

private class SetCashierNameAction(
    private val activity: MainActivity,
    private val employees: State<List<Employee>>,
    private val appSettings: State<AppSettings>
) {
    suspend operator fun invoke() {
        // Without employees, the cashier name comes from the settings
        if (employees.value.isEmpty()) {
            activity.posViewModel.setCashierName(appSettings.value.cashierName)
        }
    }
}
