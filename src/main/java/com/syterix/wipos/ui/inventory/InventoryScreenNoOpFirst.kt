/*
 * A callback that does nothing when invoked, usable only within this file.
 */
package com.syterix.wipos.ui.inventory

private object InventoryScreenNoOpFirst : () -> Unit {
    override fun invoke() {
    }
}
