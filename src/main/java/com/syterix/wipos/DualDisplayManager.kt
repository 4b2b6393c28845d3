package com.syterix.wipos

import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.ui.CustomerDisplayBridge
import com.syterix.wipos.viewmodel.KioskScreen
import com.syterix.wipos.viewmodel.PosUiState

/**
 * Feeds the customer-facing second screen (CustomerDisplayPresentation, shown by MainActivity when
 * a display is attached) from the checkout, F&B and kiosk screens. Everything goes through
 * [CustomerDisplayBridge]'s flows, so it works the same whether or not a display is attached.
 */
object DualDisplayManager {

    /** The last header label the kiosk put up, and the business name it stood in for. */
    private var kioskLabel: String? = null
    private var kioskBusinessName = ""

    /** The checkout's cart and totals, or the idle message when the cart is empty. */
    fun updateState(uiState: PosUiState, idleMessage: String, idleTimeoutSecs: Int, businessName: String) {
        CustomerDisplayBridge.update(
            CustomerDisplayBridge.CartSnapshot(
                items = uiState.cartItems,
                subtotal = uiState.subtotal,
                discountAmount = uiState.discountAmount,
                discountPercent = uiState.discountPercent,
                discountDesc = uiState.discountDesc,
                taxPercent = uiState.taxPercent,
                taxAmount = uiState.taxAmount,
                total = uiState.total,
                idleMessage = idleMessage.ifBlank { "Welcome" },
                companyName = businessName,
                idleTimeoutSecs = idleTimeoutSecs,
            )
        )
    }

    /**
     * The open F&B order: each line priced with its modifiers and charges, tax on the subtotal.
     * MyKasih plays no part in the display's figures.
     */
    @Suppress("UNUSED_PARAMETER")
    fun updateFnbOrderState(
        orderWithItems: FnbOrderWithItems?,
        taxPercent: Double,
        myKasihEnabled: Boolean,
        idleMessage: String,
        idleTimeoutSecs: Int,
        businessName: String,
    ) {
        val lines = orderWithItems?.items.orEmpty().map { li ->
            CartItem(
                barcode = li.productBarcode,
                productName = li.productNameSnapshot,
                unit = "pcs", unitCost = 0.0,
                unitPrice = li.unitPrice + li.modifierTotal,
                qty = li.qty,
                additionalChargeNames = listOf(li.modifierNamesSnapshot, li.additionalChargeNamesSnapshot)
                    .filter { it.isNotBlank() }.joinToString(", "),
                additionalChargeTotal = li.additionalChargeTotal,
                lineId = li.itemId.toString(),
            )
        }
        showCart(lines, taxPercent, idleMessage, idleTimeoutSecs, businessName)
    }

    /**
     * The kiosk's cart while the customer shops; on the attract screen the display idles. The
     * takeaway mark or table number is shown as the header's company line.
     */
    fun setModeFromKiosk(
        phase: KioskScreen,
        takeawayMode: Boolean,
        tableNumber: String?,
        cartItems: List<CartItem>,
        idleMessage: String,
    ) {
        val current = CustomerDisplayBridge.state.value.companyName
        if (current != kioskLabel) kioskBusinessName = current
        val label = when {
            takeawayMode -> "Takeaway"
            !tableNumber.isNullOrBlank() -> "Table $tableNumber"
            else -> kioskBusinessName
        }
        kioskLabel = label
        val items = if (phase == KioskScreen.Attract) emptyList() else cartItems
        showCart(items, 0.0, idleMessage, CustomerDisplayBridge.state.value.idleTimeoutSecs, label)
    }

    /** Back to the idle screen, with no overlay left up. */
    fun clearPresentation() {
        CustomerDisplayBridge.clearQr()
        CustomerDisplayBridge.clearSuccess()
        CustomerDisplayBridge.clearReceiptQr()
        CustomerDisplayBridge.clear()
    }

    private fun showCart(
        items: List<CartItem>, taxPercent: Double, idleMessage: String, idleTimeoutSecs: Int, companyName: String,
    ) {
        val subtotal = items.sumOf { it.lineTotal }
        val tax = subtotal * taxPercent / 100.0
        CustomerDisplayBridge.update(
            CustomerDisplayBridge.CartSnapshot(
                items = items, subtotal = subtotal, taxPercent = taxPercent, taxAmount = tax, total = subtotal + tax,
                idleMessage = idleMessage.ifBlank { "Welcome" }, companyName = companyName,
                idleTimeoutSecs = idleTimeoutSecs,
            )
        )
    }
}
