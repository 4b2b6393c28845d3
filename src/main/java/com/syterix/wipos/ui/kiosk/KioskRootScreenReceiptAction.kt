/*
 * A callback that accepts a ReceiptSnapshot, ignores it and does no work.
 */
package com.syterix.wipos.ui.kiosk

import com.syterix.wipos.model.ReceiptSnapshot

private object KioskRootScreenReceiptAction : (ReceiptSnapshot) -> Unit {
    override fun invoke(it: ReceiptSnapshot) {
    }
}
