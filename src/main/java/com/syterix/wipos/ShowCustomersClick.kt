/*
 * Click callback that switches the shared current screen to the customers screen.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class ShowCustomersClick(
    private val currentScreen: MutableState<AppScreen>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppScreen.CUSTOMERS
    }

}
