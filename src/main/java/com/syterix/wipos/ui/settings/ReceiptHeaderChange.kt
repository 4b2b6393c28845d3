/*
 * Header text callback: puts the full new text into receiptHeader on a copy of the captured draft
 * and passes the copy to onChange.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class ReceiptHeaderChange(
    private val onChange: (AppSettings) -> kotlin.Unit,
    private val draft: AppSettings
) : (String) -> kotlin.Unit {
    override fun invoke(it: String) {
        onChange(draft.copy(receiptHeader = it))
    }
}
