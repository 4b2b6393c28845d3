/*
 * Stores each To-field edit with non-digit characters dropped, so "1a2" becomes "12".
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class FnbTableSetupScreenToFieldDigits(private val toField: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { toField.value = v.filter { it.isDigit() } }
}
