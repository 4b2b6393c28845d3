package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

/** Section field change: stores the entered text as is. */
internal class FnbTableSetupScreenGenSectionChange(private val genSectionField: MutableState<String>) : (String) -> Unit {
    /**
     * Stored unfiltered; clearing the field leaves an empty string.
     */
    override fun invoke(v: String) { genSectionField.value = v }
}
