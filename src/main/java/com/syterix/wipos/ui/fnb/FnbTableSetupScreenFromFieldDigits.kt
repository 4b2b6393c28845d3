package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

/** Digits only for From and To */
internal class FnbTableSetupScreenFromFieldDigits(private val fromField: MutableState<String>) : (String) -> Unit {
    /**
     * Non-digits are dropped, e.g. "1a2 " becomes "12"; the result may be empty.
     */
    override fun invoke(v: String) { fromField.value = v.filter { it.isDigit() } }
}
