package com.syterix.wipos.ui.report

import androidx.compose.runtime.MutableState

private class VoidReasonChangeHandler(
    private val reasonState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Stores the raw text. Trimming happens only on confirm.
        reasonState.value = it
    }
}
