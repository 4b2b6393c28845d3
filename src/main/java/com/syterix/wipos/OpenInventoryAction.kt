/*
 * Wraps one navigation request in a no-argument callback: each shared state holder it is built
 * with goes unchanged into MainActivity.navigate, along with a fixed target screen, label and
 * permission.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

/**
 * Opens the Inventory screen via the gated [navigate] path, requiring the `ACCESS_INVENTORY`
 * permission.
 */
internal class OpenInventoryAction(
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
        // The arguments are positional and must keep navigate's parameter order; the target, the
        // "Inventory" label and the permission are fixed here, so changing the gate means editing
        // this call.
        activity.navigate(licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions,
            AppScreen.INVENTORY, "Inventory", Permission.ACCESS_INVENTORY)
    }
}
