/*
 * Stores the typed tendered text unchanged in the wrapped state, without parsing or formatting.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

class TenderedInputChange(private val tenderedInputState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        tenderedInputState.value = it
    }
}
