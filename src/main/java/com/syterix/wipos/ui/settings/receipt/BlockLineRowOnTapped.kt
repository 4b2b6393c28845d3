/*
 * Wraps a tap callback as a function object that forwards each call unchanged.
 */
package com.syterix.wipos.ui.settings.receipt

private class BlockLineRowOnTapped(
    private val onTapped: () -> Unit,
) : () -> Unit {
    override fun invoke() = onTapped()
}
