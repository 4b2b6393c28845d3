package com.syterix.wipos.ui.fnb

import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.model.UiProduct

/**
 * An order action held until the cashier confirms a stock warning, then replayed on confirm.
 */
internal sealed class PendingStockConfirm {
    /**
     * Holds the base product with the chosen variant, so the add can be replayed after
     * confirmation.
     */
    data class AddVariant(val base: UiProduct, val variant: ProductVariant) : PendingStockConfirm()
    /**
     * Unlike AddVariant, this also keeps the existing order line the new variant applies to.
     */
    data class EditVariant(val item: FnbOrderItem, val base: UiProduct, val variant: ProductVariant) :
        PendingStockConfirm()
    data class Increment(val item: FnbOrderItem, val product: UiProduct) : PendingStockConfirm()
    data class AddProduct(val product: UiProduct) : PendingStockConfirm()
}
