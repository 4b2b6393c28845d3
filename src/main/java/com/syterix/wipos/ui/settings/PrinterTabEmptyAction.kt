/*
 * Zero-argument function object whose invoke does nothing.
 */
package com.syterix.wipos.ui.settings

private object PrinterTabEmptyAction : () -> Unit {
    override fun invoke() {}
}
