/*
 * Click callback that forwards every invocation to navigateToTransactions. It passes the activity,
 * license state, current screen, employees, last authentication result and the three
 * pending-navigation holders in a fixed order.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

internal class NavigateToTransactionsClick(
    private val activity: MainActivity,
    private val licenseState: State<LicenseState?>,
    private val currentScreen: MutableState<AppScreen>,
    private val employees: State<List<Employee>>,
    private val lastAuth: MutableState<EmployeeAuth?>,
    private val pendingTarget: MutableState<AppScreen?>,
    private val pendingModuleName: MutableState<String?>,
    private val pendingPermissions: MutableState<Set<Permission>?>,
) : () -> Unit {
    override fun invoke() {
        // No current-screen check is made here, so each tap calls navigateToTransactions.
        navigateToTransactions(activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions)
    }

}
