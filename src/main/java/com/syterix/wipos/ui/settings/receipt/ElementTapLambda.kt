package com.syterix.wipos.ui.settings.receipt

import com.syterix.wipos.receipt.TemplateElement
import com.syterix.wipos.receipt.TemplateLine

/**
 * Handles element taps by finding the element in the line by ID.
 */
internal class ElementTapLambda(
    private val line: TemplateLine,
    private val onElementTapped: (TemplateElement) -> Unit,
) : (String) -> Unit {
    override fun invoke(elementId: String) {
        val element = line.elements.find { it.id == elementId }
        // If no element in this line has the ID, the tap is dropped and no callback fires.
        if (element != null) {
            onElementTapped(element)
        }
    }
}
