package com.syterix.wipos

private class LogoutUnforcedAction(
    private val activity: MainActivity
) : Function0<Unit> {
    /**
     * Only logs out; this callback does not change the screen itself.
     */
    override fun invoke() {
        // Uses the default argument of logout
        activity.licenseViewModel.logout()
    }
}
