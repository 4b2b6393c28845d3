/*
 * Handles a locked F&B feature by showing a long toast asking for Premium, then switching the
 * shared current screen to AppScreen.SUBSCRIPTION.
 */
package com.syterix.wipos

import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class FnbLockedAction(
    private val activity: MainActivity,
    private val currentScreen: MutableState<AppScreen>
) :
    () -> Unit {
    override fun invoke() {
        Toast.makeText(
            activity,
            "F&B requires a Premium subscription. Tap Upgrade to unlock it.",
            Toast.LENGTH_LONG
        ).show()
        currentScreen.value = AppScreen.SUBSCRIPTION
    } }
