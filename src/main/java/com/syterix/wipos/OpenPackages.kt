/*
 * Supplies a no-argument action that requests the Packages screen through MainActivity.navigate,
 * naming Permission.MANAGE_PACKAGES rather than the inventory permission. The captured states are
 * shared references passed through unchanged, and any gating or pending-state handling happens
 * inside navigate.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

/** Navigates to the Packages screen, gated by the package management permission. */
internal class OpenPackages(
    private val activity: MainActivity,
    private val licenseState: State<LicenseState?>,
    private val currentScreen: MutableState<AppScreen>,
    private val employees: State<List<Employee>>,
    private val lastAuth: MutableState<EmployeeAuth?>,
    private val pendingTarget: MutableState<AppScreen?>,
    private val pendingModuleName: MutableState<String?>,
    private val pendingPermissions: MutableState<Set<Permission>?>,
) : () -> Unit {
    /**
     * Each call repeats the same request.
     */
    override fun invoke() {
        // The order is positional: the captured states first, then the target screen, its label
        // and the required permission.
        activity.navigate(
            licenseState,
            currentScreen,
            employees,
            lastAuth,
            pendingTarget,
            pendingModuleName,
            pendingPermissions,
            AppScreen.PACKAGES,
            "Packages",
            Permission.MANAGE_PACKAGES
        )
    }
}
