/*
 * Callback for opening the reports screen. It keeps references to the shared screen, license,
 * employee, authentication and pending-navigation states and hands all of them to navigate on each
 * call.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

internal class ReportsNavigation(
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
        // Unlike the settings and customize callbacks, this one passes ACCESS_SALES_REPORT as the
        // required permission, with "Reports" as the module name.
        navigate(activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions, AppScreen.REPORTS, "Reports", Permission.ACCESS_SALES_REPORT)
    }
}
