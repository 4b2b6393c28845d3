/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.syterix.wipos.ui.fnb

internal object FnbRootNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
