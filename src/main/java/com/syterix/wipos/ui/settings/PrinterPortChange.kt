package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class PrinterPortChange(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings,
) : (String) -> Unit {
    /**
     * Empty text or digits beyond Int range are dropped too, but "-5" is accepted.
     */
    override fun invoke(v: String) {
        // Input that is not a number leaves the port unchanged.
        v.toIntOrNull()?.let { onChange(draft.copy(networkPort = it)) }
    }
}
