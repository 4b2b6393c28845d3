/*
 * Makes the same retryVerification call as RetryLicenseVerificationAction.
 */
package com.syterix.wipos

internal class RetryVerificationAgainAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() = activity.licenseViewModel.retryVerification()
}
