/*
 * Removes a line from the editable line list and commits the shorter list.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.runtime.MutableState

import com.syterix.wipos.receipt.ReceiptLayout
import com.syterix.wipos.receipt.TemplateLine

private class ReceiptCanvasRemoveLine(
    private val localLines: MutableState<List<TemplateLine>>,
    private val line: TemplateLine,
    private val onLayoutChanged: (ReceiptLayout) -> Unit,
    private val layout: ReceiptLayout,
) : () -> Unit {
    override fun invoke() {
        // Matching by id on the current list drops every line with that id, even one edited since
        // capture. A missing id still commits the unchanged list.
        commit(
            onLayoutChanged = onLayoutChanged,
            layout = layout,
            localLines = localLines,
            newLines = localLines.value.filterNot { candidate -> candidate.id == line.id },
        )
    }
}
