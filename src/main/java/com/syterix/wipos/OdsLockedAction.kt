/*
 * Responds to a locked Order Display System feature with a long toast whose text depends on the
 * license's odsEnabled flag.
 */
package com.syterix.wipos

import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.model.LicenseState

internal class OdsLockedAction(
    private val activity: MainActivity,
    private val licenseState: State<LicenseState?>,
    private val currentScreen: MutableState<AppScreen>
) :
    () -> Unit {
    override fun invoke() {
        // A null license value throws here before any toast; when odsEnabled is false, only the
        // coming-soon toast shows and the current screen stays as it is.
        if (!licenseState.value!!.odsEnabled) {
            Toast.makeText(activity, "Order Display System add-on is coming soon.", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(activity, "Order Display System requires a Premium subscription. Tap Upgrade to unlock it.", Toast.LENGTH_LONG).show()
            currentScreen.value = AppScreen.SUBSCRIPTION
        }
    } }
