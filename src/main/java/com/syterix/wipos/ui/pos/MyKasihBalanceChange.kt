/*
 * Stores each string it receives as the balance input text in the wrapped Compose state.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

class MyKasihBalanceChange(private val myKasihBalanceInputState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        myKasihBalanceInputState.value = it
    }
}
