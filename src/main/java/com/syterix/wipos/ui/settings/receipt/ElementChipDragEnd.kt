/*
 * Turns a finished drag into the element's new x position as a fraction of the canvas width. It
 * adds the accumulated delta to the resting offset, and the anchor then picks the chip's start,
 * centre or end as the reference point.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.runtime.MutableFloatState

import com.syterix.wipos.receipt.ElementAnchor
import com.syterix.wipos.receipt.TemplateElement

internal class ElementChipDragEnd(
    private val restingOffsetPx: Float,
    private val element: TemplateElement,
    private val canvasWidthPx: Float,
    private val onXChanged: (Float) -> Unit,
    private val dragDeltaPx: MutableFloatState,
    private val chipWidthPx: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        val finalPx = restingOffsetPx + dragDeltaPx.floatValue
        // For example, CENTER with a final offset of 100, a chip width of 40 and a canvas of 400
        // gives a column of 120 and a fraction of 0.3.
        val colPx = when (element.anchor) {
            ElementAnchor.START -> finalPx
            ElementAnchor.CENTER -> finalPx + chipWidthPx.floatValue / 2f
            ElementAnchor.END -> finalPx + chipWidthPx.floatValue
        }
        dragDeltaPx.floatValue = 0f
        // With zero width nothing is reported, but the delta has already been cleared.
        if (canvasWidthPx > 0f) {
            val newFraction = (colPx / canvasWidthPx).coerceIn(0f, 1f)
            onXChanged(newFraction)
        }
    }
}
