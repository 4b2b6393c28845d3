/*
 * Click callback that routes to the checkout screen through navigateToCheckout. It hands over the
 * employee list, the settings and the pending-target, module-name and permission state holders.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.Permission

internal class NavigateToCheckoutClick(
    private val employees: State<List<Employee>>,
    private val settingsForAuth: State<AppSettings>,
    private val currentScreen: MutableState<AppScreen>,
    private val pendingTarget: MutableState<AppScreen?>,
    private val pendingModuleName: MutableState<String?>,
    private val pendingPermissions: MutableState<Set<Permission>?>,
) : () -> Unit {
    override fun invoke() {
        // Does nothing while checkout is already showing, so a repeated tap does not rerun
        // navigateToCheckout.
        if (currentScreen.value != AppScreen.CHECKOUT) {
            navigateToCheckout(employees, settingsForAuth, currentScreen, pendingTarget, pendingModuleName, pendingPermissions)
        }
    }

}
