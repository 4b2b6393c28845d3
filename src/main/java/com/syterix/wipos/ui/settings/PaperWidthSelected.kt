/*
 * Selection callback for the paper-width list: replaces only paperWidth in a copy of the captured
 * draft and passes the copy to onChange.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings

internal class PaperWidthSelected(
    private val onChange: (AppSettings) -> kotlin.Unit,
    private val draft: AppSettings
) : (String) -> kotlin.Unit {
    override fun invoke(it: String) {
        onChange(draft.copy(paperWidth = it))
    }
}
