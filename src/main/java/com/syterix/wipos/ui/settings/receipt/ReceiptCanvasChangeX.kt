/*
 * Sets one element's x fraction within one line by copying only that line and that element. It
 * then commits the rebuilt line list.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.runtime.MutableState

import com.syterix.wipos.receipt.ReceiptLayout
import com.syterix.wipos.receipt.TemplateLine

internal class ReceiptCanvasChangeX(
    private val localLines: MutableState<List<TemplateLine>>,
    private val line: TemplateLine,
    private val onLayoutChanged: (ReceiptLayout) -> Unit,
    private val layout: ReceiptLayout,
) : (String, Float) -> Unit {
    /**
     * The current list comes from localLines rather than the captured line, which only supplies
     * the id. Edits made after this handler was created are kept. An unknown element id leaves the
     * line unchanged but still commits.
     */
    override fun invoke(elementId: String, newX: Float) {
        commit(
            onLayoutChanged = onLayoutChanged,
            layout = layout,
            localLines = localLines,
            newLines = localLines.value.map { lineState ->
                if (lineState.id != line.id) lineState
                else lineState.copy(
                    elements = lineState.elements.map { el ->
                        if (el.id == elementId) el.copy(xFraction = newX) else el
                    },
                )
            },
        )
    }
}
