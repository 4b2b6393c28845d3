/*
 * Wraps a single call to MainActivity.navigate, which passes all the held states along with the
 * fixed kiosk target, the display name "Kiosk Mode", the ACCESS_KIOSK permission and false.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

internal class NavigateToKioskAction(
    private val activity: MainActivity,
    private val licenseState: State<LicenseState?>,
    private val currentScreen: MutableState<AppScreen>,
    private val employees: State<List<Employee>>,
    private val lastAuth: MutableState<EmployeeAuth?>,
    private val pendingTarget: MutableState<AppScreen?>,
    private val pendingModuleName: MutableState<String?>,
    private val pendingPermissions: MutableState<Set<Permission>?>
) :
    () -> Unit {
    override fun invoke() {
        // The holders are passed rather than their values, so navigate works with the states as
        // they are when this action runs.
        activity.navigate(licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions, AppScreen.KIOSK, "Kiosk Mode", Permission.ACCESS_KIOSK, false)
    } }
