package com.syterix.wipos

private class RefreshLicenseAction(
    private val activity: MainActivity
) : () -> Unit {
    /**
     * Takes no input; the view model owns how refreshing the license works.
     */
    override fun invoke() {
        activity.licenseViewModel.refreshLicense()
    }
}
