package com.syterix.wipos

import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.util.isPremium
import com.syterix.wipos.viewmodel.EmployeeAuth

// The gated navigation that the shell's small action classes share, with the same rules as the
// local `navigate` in OnCreateContent: premium first, then the employee list, then the cached
// authorization, and the PIN dialog (staged through the pending* states) as the fallback.

fun navigate(
    activity: MainActivity,
    licenseState: State<LicenseState?>,
    currentScreen: MutableState<in AppScreen>,
    employees: State<List<Employee>>,
    lastAuth: State<EmployeeAuth?>,
    pendingTarget: MutableState<in AppScreen>,
    pendingModuleName: MutableState<in String>,
    pendingPermissions: MutableState<in Set<Permission>>,
    target: AppScreen,
    name: String,
    permission: Permission,
    requiresPremium: Boolean = false,
) {
    if (requiresPremium && licenseState.value?.isPremium() != true) {
        Toast.makeText(activity, "$name requires a Premium subscription. Tap Upgrade to unlock it.", Toast.LENGTH_LONG).show()
        currentScreen.value = AppScreen.SUBSCRIPTION
        return
    }
    if (employees.value.isEmpty() || lastAuth.value?.has(permission) == true) {
        currentScreen.value = target
    } else {
        pendingTarget.value = target
        pendingModuleName.value = name
        pendingPermissions.value = setOf(permission)
    }
}

@JvmName("navigateFromActivity")
fun MainActivity.navigate(
    licenseState: State<LicenseState?>,
    currentScreen: MutableState<in AppScreen>,
    employees: State<List<Employee>>,
    lastAuth: State<EmployeeAuth?>,
    pendingTarget: MutableState<in AppScreen>,
    pendingModuleName: MutableState<in String>,
    pendingPermissions: MutableState<in Set<Permission>>,
    target: AppScreen,
    name: String,
    permission: Permission,
    requiresPremium: Boolean = false,
) = navigate(this, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName,
    pendingPermissions, target, name, permission, requiresPremium)

/** Checkout asks for a PIN every time, unless there are no employees and no admin passcode. */
fun navigateToCheckout(
    employees: State<List<Employee>>,
    settingsForAuth: State<AppSettings>,
    currentScreen: MutableState<in AppScreen>,
    pendingTarget: MutableState<in AppScreen>,
    pendingModuleName: MutableState<in String>,
    pendingPermissions: MutableState<in Set<Permission>>,
) {
    if (employees.value.isEmpty() && settingsForAuth.value.adminPasscode.isBlank()) {
        currentScreen.value = AppScreen.CHECKOUT
    } else {
        pendingTarget.value = AppScreen.CHECKOUT
        pendingModuleName.value = "Checkout"
        pendingPermissions.value = setOf(Permission.ACCESS_POS)
    }
}

fun navigateToTransactions(
    activity: MainActivity,
    licenseState: State<LicenseState?>,
    currentScreen: MutableState<in AppScreen>,
    employees: State<List<Employee>>,
    lastAuth: State<EmployeeAuth?>,
    pendingTarget: MutableState<in AppScreen>,
    pendingModuleName: MutableState<in String>,
    pendingPermissions: MutableState<in Set<Permission>>,
) = navigate(activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName,
    pendingPermissions, AppScreen.TRANSACTIONS, "Transactions", Permission.ACCESS_TRANSACTIONS)

fun setCurrentScreen(currentScreen: MutableState<in AppScreen>, screen: AppScreen) {
    currentScreen.value = screen
}

fun readFnbEntryScreen(fnbEntryScreen: State<AppScreen>): AppScreen = fnbEntryScreen.value
fun readKioskSessionId(kioskSessionId: State<Long>): Long = kioskSessionId.value
fun readKioskSessionOpenedAt(kioskSessionOpenedAt: State<Long>): Long = kioskSessionOpenedAt.value
fun readKioskSettings(kioskSettings: State<AppSettings>): AppSettings = kioskSettings.value

/** [navigate] for a screen that needs [permission]; the PIN dialog names the screen. */
fun requirePermission(
    permission: Permission,
    target: AppScreen,
    activity: MainActivity,
    licenseState: State<LicenseState?>,
    currentScreen: MutableState<in AppScreen>,
    employees: State<List<Employee>>,
    lastAuth: State<EmployeeAuth?>,
    pendingTarget: MutableState<in AppScreen>,
    pendingModuleName: MutableState<in String>,
    pendingPermissions: MutableState<in Set<Permission>>,
) = navigate(activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName,
    pendingPermissions, target, target.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }, permission)
