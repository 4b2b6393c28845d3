/*
 * A shared, stateless handler that does nothing when invoked.
 */
package com.syterix.wipos.ui.fnb

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
