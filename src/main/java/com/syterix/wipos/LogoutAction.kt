/*
 * Logs out through the license view model, passing true as its only argument.
 */
package com.syterix.wipos

internal class LogoutAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.licenseViewModel.logout(true)
}
