/*
 * Binds one line, so a no-argument click forwards that line's id to the add callback.
 */
package com.syterix.wipos.ui.settings.receipt

import com.syterix.wipos.receipt.TemplateLine

/**
 * Requests adding an element to [line].
 */
internal class AddElementLambda(
    private val onAddElement: (String) -> Unit,
    private val line: TemplateLine,
) : () -> Unit {
    override fun invoke() {
        onAddElement(line.id)
    }
}
