/*
 * Binds one element's id to an x-change handler, so the chip reports only the new x value.
 */
package com.syterix.wipos.ui.settings.receipt

import com.syterix.wipos.receipt.TemplateElement

internal class ComposedLineRowXChanged(
    private val onElementXChanged: (String, Float) -> Unit,
    private val element: TemplateElement,
) : (Float) -> Unit {
    override fun invoke(x: Float) = onElementXChanged(element.id, x)
}
