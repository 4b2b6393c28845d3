package com.syterix.wipos

import androidx.compose.runtime.MutableState

/**
 * Sets the current screen to AppScreen.OTHERS.
 */
class OthersScreenActionThree(
    private val currentScreen: MutableState<AppScreen>
) : () -> Unit {

    override fun invoke() {
        // Assigning the shared state switches screens at once; the previous screen is not kept.
        currentScreen.value = AppScreen.OTHERS
    }
}
