/*
 * Returns a product's barcode, typed as Any by its function signature.
 */
package com.syterix.wipos.ui.fnb

import com.syterix.wipos.model.UiProduct

private object ProductBarcode : (UiProduct) -> Any {
    override fun invoke(p: UiProduct) = p.barcode
}
