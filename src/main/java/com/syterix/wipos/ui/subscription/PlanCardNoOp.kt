/*
 * Provides a shared callback that does nothing when invoked.
 */
package com.syterix.wipos.ui.subscription

private object PlanCardNoOp : () -> Unit {
    override fun invoke() {}
}
