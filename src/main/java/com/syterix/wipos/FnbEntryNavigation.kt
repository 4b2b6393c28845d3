/*
 * Switches to whichever screen fnbEntryScreen holds when invoked, so later changes to it redirect
 * this callback.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class FnbEntryNavigation(
    private val fnbEntryScreen: MutableState<AppScreen>,
    private val currentScreen: MutableState<AppScreen>
) : Function0<Unit> {
    override fun invoke() {
        currentScreen.value = fnbEntryScreen.value
    }
}
