/*
 * Adapts a no-argument callback that clears the license view model's login error.
 */
package com.syterix.wipos

internal class ClearLicenseLoginErrorAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() = activity.licenseViewModel.clearLoginError()
}
