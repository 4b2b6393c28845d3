/*
 * Routes role navigation through guardedNavigate with the draft captured when this instance was
 * built and the admin alert flag. Later draft edits need a new instance.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.AppSettings

internal class StaffTabRolesNavigation(
    private val onNavigateToRoles: () -> Unit,
    private val draft: AppSettings,
    private val showAdminPasscodeRequiredAlert: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        guardedNavigate(draft, showAdminPasscodeRequiredAlert, onNavigateToRoles)
    }
}
