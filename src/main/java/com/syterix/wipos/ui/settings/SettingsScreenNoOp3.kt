/*
 * A shared do-nothing callback for places that require a () -> Unit function.
 */
package com.syterix.wipos.ui.settings

internal object SettingsScreenNoOp3 : () -> Unit {
    override fun invoke() = Unit
}
