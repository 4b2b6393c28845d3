/*
 * Makes the same call as LogoutAction: the license view model's logout with true.
 */
package com.syterix.wipos

internal class LogoutForcedAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.licenseViewModel.logout(true)
}
