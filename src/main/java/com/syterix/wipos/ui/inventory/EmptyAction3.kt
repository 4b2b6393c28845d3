/*
 * Gives callers a shared callback object whose invocation changes no state.
 */
package com.syterix.wipos.ui.inventory

// No-op callback.
internal object EmptyAction3 : () -> Unit {
    override fun invoke() {
    }
}
