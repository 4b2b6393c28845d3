/*
 * Stores each seat count it receives into the shared seats state, replacing the previous value.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState

internal class HubSeatsChangeHandler(private val seats: MutableState<Int>) {
    operator fun invoke(it: Int) { seats.value = it }
}
