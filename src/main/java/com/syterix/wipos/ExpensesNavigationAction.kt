/*
 * Wraps a call to navigate as a no-argument callback: it keeps the activity, the license, screen,
 * employee and last-auth state, and the pending target, module-name and permission slots, and
 * passes them all unchanged on each invocation.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

/**
 * Navigates to AppScreen.EXPENSES, requiring Permission.MANAGE_EXPENSES.
 */
class ExpensesNavigationAction(
    private val activity: MainActivity,
    private val licenseState: State<LicenseState?>,
    private val currentScreen: MutableState<AppScreen>,
    private val employees: State<List<Employee>>,
    private val lastAuth: MutableState<EmployeeAuth?>,
    private val pendingTarget: MutableState<AppScreen?>,
    private val pendingModuleName: MutableState<String?>,
    private val pendingPermissions: MutableState<Set<Permission>?>
) : () -> Unit {

    override fun invoke() {
        // The last three arguments are constants, so every invocation asks navigate for the same
        // screen, label and permission.
        navigate(
            activity,
            licenseState,
            currentScreen,
            employees,
            lastAuth,
            pendingTarget,
            pendingModuleName,
            pendingPermissions,
            AppScreen.EXPENSES,
            "Expenses",
            Permission.MANAGE_EXPENSES
        )
    }
}
