/*
 * Shared no-op for places that need a () -> Unit but have nothing to do.
 */
package com.syterix.wipos

internal object EmptyAction : () -> Unit {
    override fun invoke() {
        // Intentionally empty.
    }
}
