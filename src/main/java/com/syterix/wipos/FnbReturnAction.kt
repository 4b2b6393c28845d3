/*
 * Returns the UI to the screen stored in fnbEntryScreen, read only when invoked rather than when
 * constructed.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class FnbReturnAction(
    private val fnbEntryScreen: MutableState<AppScreen>,
    private val currentScreen: MutableState<AppScreen>
) : () -> Unit {
    override fun invoke(): Unit = setCurrentScreen(currentScreen, readFnbEntryScreen(fnbEntryScreen))
}
