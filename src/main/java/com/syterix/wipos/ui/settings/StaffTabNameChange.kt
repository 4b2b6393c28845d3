package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class StaffTabNameChange(
    private val onChange: (AppSettings) -> Unit,
    private val draft: AppSettings
) : (String) -> Unit {

    /**
     * Writes the entered default cashier name on a copy of the captured draft.
     */
    override fun invoke(value: String) {
        onChange(draft.copy(cashierName = value))
    }
}
