/*
 * Opens the restock screen through the shared navigate helper. It passes the UI and employee state
 * holders unchanged, plus the RESTOCK target, the "Restock" module name, ACCESS_RESTOCK and a true
 * flag. Because the class is private, only code in this file can construct it.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

private class RestockNavigationAction(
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
        // The class keeps no state of its own, so each call delegates everything to navigate.
        navigate(
            activity,
            licenseState,
            currentScreen,
            employees,
            lastAuth,
            pendingTarget,
            pendingModuleName,
            pendingPermissions,
            AppScreen.RESTOCK,
            "Restock",
            Permission.ACCESS_RESTOCK,
            true
        )
    }
}
