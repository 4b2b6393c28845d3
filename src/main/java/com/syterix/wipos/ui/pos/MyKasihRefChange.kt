/*
 * Stores each string it receives as the reference text in the wrapped Compose state.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

class MyKasihRefChange(private val myKasihRefState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        myKasihRefState.value = it
    }
}
