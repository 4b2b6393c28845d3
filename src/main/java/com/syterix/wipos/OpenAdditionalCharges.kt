/*
 * Supplies a no-argument action that asks MainActivity.navigate to open the Additional Charges
 * screen and names Permission.ACCESS_INVENTORY as the required permission. The constructor
 * captures the license, screen, employee and auth states plus three pending slots. The action
 * holds references to these states, not copies, so any change navigate makes to them is seen by
 * every other holder.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

/** Navigates to the Additional Charges screen, gated by the inventory permission. */
internal class OpenAdditionalCharges(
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
     * The object keeps no state of its own, so each call sends the same request.
     */
    override fun invoke() {
        // The arguments are positional: the captured states come first, then the target screen,
        // its label and the required permission.
        activity.navigate(
            licenseState,
            currentScreen,
            employees,
            lastAuth,
            pendingTarget,
            pendingModuleName,
            pendingPermissions,
            AppScreen.ADDITIONAL_CHARGES,
            "Additional Charges",
            Permission.ACCESS_INVENTORY
        )
    }
}
