/*
 * Being an object, one shared instance serves as an empty zero-argument callback.
 */
package com.syterix.wipos.ui.settings

/**
 *  Does nothing.
 */
internal object BarcodeTabNoOp : () -> Unit {
    override fun invoke() {}
}
