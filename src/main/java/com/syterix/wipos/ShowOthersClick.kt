/*
 * Click callback that switches the shared current screen to the others screen.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class ShowOthersClick(
    private val currentScreen: MutableState<AppScreen>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppScreen.OTHERS
    }

}
