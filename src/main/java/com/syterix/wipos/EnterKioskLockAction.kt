/*
 * Exposes MainActivity.enterKioskLockMode as a no-argument function value.
 */
package com.syterix.wipos

internal class EnterKioskLockAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() = activity.enterKioskLockMode()
}
