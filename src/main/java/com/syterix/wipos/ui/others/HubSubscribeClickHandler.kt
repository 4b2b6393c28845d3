/*
 * Subscribes with the seat count held in the shared seats state at click time, not the count held
 * at construction.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState

internal class HubSubscribeClickHandler(private val onSubscribe: (Int) -> Unit, private val seats: MutableState<Int>) {
    operator fun invoke() = onSubscribe(seats.value)
}
