package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

/** Prefix text field change: stores the entered text as is. */
internal class FnbTableSetupScreenPrefixChange(private val prefixField: MutableState<String>) : (String) -> Unit {
    /**
     * No trimming or filtering, so spaces and empty input are kept.
     */
    override fun invoke(v: String) { prefixField.value = v }
}
