/*
 * Binds one element's id to a tap handler that takes an id, giving a no-argument callback.
 */
package com.syterix.wipos.ui.settings.receipt

import com.syterix.wipos.receipt.TemplateElement

internal class ComposedLineRowTapped(
    private val onElementTapped: (String) -> Unit,
    private val element: TemplateElement,
) : () -> Unit {
    override fun invoke() = onElementTapped(element.id)
}
