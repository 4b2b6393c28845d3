/*
 * Callback that asks the license view model to retry license verification.
 */
package com.syterix.wipos

internal class RetryLicenseVerificationAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() = activity.licenseViewModel.retryVerification()
}
