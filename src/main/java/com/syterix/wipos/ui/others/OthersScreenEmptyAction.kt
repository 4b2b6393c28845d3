/*
 * Click handler that does nothing when invoked.
 */
package com.syterix.wipos.ui.others

internal object OthersScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
