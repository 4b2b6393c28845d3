/*
 * Supplies a no-argument action that opens the Global Modifiers screen through
 * MainActivity.navigate, which receives Permission.ACCESS_INVENTORY as the permission it needs.
 * The eight captured states are shared references, so this object adds no checks or state of its
 * own. It differs from the Additional Charges action only in its target and label.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

/** Navigates to the Global Modifiers screen, gated by the inventory permission. */
internal class OpenGlobalModifiers(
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
     * Each call repeats the same navigate request.
     */
    override fun invoke() {
        // These arguments must follow the parameter order of navigate: the states first, then the
        // target, the label and the permission.
        activity.navigate(
            licenseState,
            currentScreen,
            employees,
            lastAuth,
            pendingTarget,
            pendingModuleName,
            pendingPermissions,
            AppScreen.GLOBAL_MODIFIERS,
            "Global Modifiers",
            Permission.ACCESS_INVENTORY
        )
    }
}
