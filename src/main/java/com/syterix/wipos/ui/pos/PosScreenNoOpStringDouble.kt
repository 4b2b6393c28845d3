/*
 * Callback for a name and amount that ignores both arguments.
 */
package com.syterix.wipos.ui.pos

internal object PosScreenNoOpStringDouble : (String, Double) -> Unit {
    override fun invoke(name: String, value: Double) = Unit
}
