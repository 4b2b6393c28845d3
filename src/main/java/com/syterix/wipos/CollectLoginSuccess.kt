/*
 * Collects login-success events, passing each to LoginSuccessCollector for post-login setup.
 */
package com.syterix.wipos

internal suspend fun collectLoginSuccess(activity: MainActivity) {
    activity.licenseViewModel.loginSuccessEvent.collect(LoginSuccessCollector<Unit>(activity))
}
