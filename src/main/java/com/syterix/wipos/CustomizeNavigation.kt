/*
 * Callback that asks to open the customize screen. It passes the activity, license state, current
 * screen, employee list, last authentication and the three pending-navigation holders to the
 * shared navigate function.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

internal class CustomizeNavigation(
    private val activity: MainActivity,
    private val licenseState: State<LicenseState?>,
    private val currentScreen: MutableState<AppScreen>,
    private val employees: State<List<Employee>>,
    private val lastAuth: MutableState<EmployeeAuth?>,
    private val pendingTarget: MutableState<AppScreen?>,
    private val pendingModuleName: MutableState<String?>,
    private val pendingPermissions: MutableState<Set<Permission>?>
) : Function0<Unit> {
    override fun invoke() {
        // The required permission is ACCESS_SETTINGS, the same one the settings callback passes,
        // and "Customize" is the module name.
        navigate(activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions, AppScreen.CUSTOMIZE, "Customize", Permission.ACCESS_SETTINGS)
    }
}
