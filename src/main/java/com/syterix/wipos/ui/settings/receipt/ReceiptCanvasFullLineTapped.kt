/*
 * Binds a full-line element to the element tap handler, giving a no-argument click callback.
 */
package com.syterix.wipos.ui.settings.receipt

import com.syterix.wipos.receipt.TemplateElement

internal class ReceiptCanvasFullLineTapped(
    private val onElementTapped: (TemplateElement) -> Unit,
    private val fullLineElement: TemplateElement,
) : () -> Unit {
    override fun invoke() = onElementTapped(fullLineElement)
}
