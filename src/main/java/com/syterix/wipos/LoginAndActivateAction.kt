/*
 * Passes an email and password straight to the license view model's login-and-activate call.
 */
package com.syterix.wipos

internal class LoginAndActivateAction(
    private val activity: MainActivity
) : (String, String) -> Unit {
    override fun invoke(email: String, pw: String) {
        activity.licenseViewModel.loginAndActivate(email, pw)
    }
}
