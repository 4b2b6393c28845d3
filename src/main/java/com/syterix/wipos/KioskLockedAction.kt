/*
 * Handles locked Kiosk Mode by showing a long Premium toast, then setting the shared current
 * screen to AppScreen.SUBSCRIPTION.
 */
package com.syterix.wipos

import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class KioskLockedAction(
    private val activity: MainActivity,
    private val currentScreen: MutableState<AppScreen>
) :
    () -> Unit {
    override fun invoke() {
        Toast.makeText(activity, "Kiosk Mode requires a Premium subscription. Tap Upgrade to unlock it.", Toast.LENGTH_LONG).show()
        currentScreen.value = AppScreen.SUBSCRIPTION
    } }
