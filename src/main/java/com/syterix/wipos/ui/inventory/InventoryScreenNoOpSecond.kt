/*
 * A second callback that does nothing when invoked, also private to this file.
 */
package com.syterix.wipos.ui.inventory

private object InventoryScreenNoOpSecond : () -> Unit {
    override fun invoke() {
    }
}
