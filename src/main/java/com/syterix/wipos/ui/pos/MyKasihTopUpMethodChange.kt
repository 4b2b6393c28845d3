/*
 * Stores each chosen top-up method string in the wrapped Compose state, replacing the previous
 * choice.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

class MyKasihTopUpMethodChange(private val myKasihTopUpMethodState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        myKasihTopUpMethodState.value = it
    }
}
