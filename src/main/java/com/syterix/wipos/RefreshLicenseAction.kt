package com.syterix.wipos

/** Asks the license view model to refresh the license. */
internal class RefreshLicenseAction(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        // Reads licenseViewModel from the activity on each call rather than capturing it.
        activity.licenseViewModel.refreshLicense()
    }
}
