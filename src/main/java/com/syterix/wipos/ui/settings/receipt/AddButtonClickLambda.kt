/*
 * Click handler requesting a new element with a null line id.
 */
package com.syterix.wipos.ui.settings.receipt

internal class AddButtonClickLambda(
    private val onAddElement: (String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onAddElement(null)
    }
}
