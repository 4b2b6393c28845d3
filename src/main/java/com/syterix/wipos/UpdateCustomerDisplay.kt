/*
 * Pushes snapshots to the customer display bridge. One function sends the idle message and
 * business name whenever the screen is neither checkout nor F&B. The other sends that idle view
 * for an empty F&B order, or else the order's lines with tax and total. Blank messages fall back
 * to "Welcome", and a null license state gives an empty business name.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.ui.CustomerDisplayBridge
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.model.CartItem

internal fun UpdateCustomerDisplay(
    currentScreen: MutableState<AppScreen>,
    settingsForAuth: State<AppSettings>,
    licenseState: State<LicenseState?>,
) {
    // Outside checkout and F&B, show the idle message on the customer display.
    val label = if (currentScreen.value == AppScreen.CHECKOUT || currentScreen.value == AppScreen.FNB) null
        else {
            val msg = settingsForAuth.value.customerDisplayMessage.ifBlank { "Welcome" }
            msg
        }
    // label is null only on checkout and F&B, where the function returns without touching the
    // display.
    if (label != null) {
        val businessName = (licenseState.value?.businessName.orEmpty())
        val idleTimeout = settingsForAuth.value.customerDisplayIdleTimeoutSecs
        CustomerDisplayBridge.update(
            CustomerDisplayBridge.CartSnapshot(
                idleMessage = label,
                companyName = businessName,
                idleTimeoutSecs = idleTimeout,
            )
        )
    }
}

fun updateCustomerDisplay(
    fnbOrderWithItems: State<FnbOrderWithItems?>,
    fnbSettings: State<AppSettings>,
    licenseState: State<LicenseState?>
) {
    val order = fnbOrderWithItems.value
    // A missing order and an order with no lines both show the idle view and return early.
    if (order == null || order.items.isEmpty()) {
        val msg = if (fnbSettings.value.customerDisplayMessage.isNotBlank()) fnbSettings.value.customerDisplayMessage else "Welcome"
        val biz = licenseState.value?.businessName ?: ""
        CustomerDisplayBridge.update(CustomerDisplayBridge.CartSnapshot(idleMessage = msg, companyName = biz, idleTimeoutSecs = fnbSettings.value.customerDisplayIdleTimeoutSecs))
        return
    }
    val subtotal = order.subtotal
    // Tax is a percentage of the stored subtotal: subtotal 20.0 at taxPercent 10 gives 2.0 tax and
    // a grand total of 22.0.
    val taxAmount = subtotal * fnbSettings.value.taxPercent / 100.0
    val grandTotal = subtotal + taxAmount
    val items = order.items.map { li ->
        CartItem(
            barcode = li.productBarcode, productName = li.productNameSnapshot + if (li.modifierNamesSnapshot.isNotBlank()) " (" + li.modifierNamesSnapshot + ")" else "",
            unit = "pcs", unitCost = 0.0, unitPrice = li.unitPrice + li.modifierTotal,
            qty = li.qty,
        )
    }
    val msg = if (fnbSettings.value.customerDisplayMessage.isNotBlank()) fnbSettings.value.customerDisplayMessage else "Welcome"
    val biz = licenseState.value?.businessName ?: ""
    CustomerDisplayBridge.update(CustomerDisplayBridge.CartSnapshot(items, subtotal, taxPercent = fnbSettings.value.taxPercent, taxAmount = taxAmount, total = grandTotal, idleMessage = msg, companyName = biz, idleTimeoutSecs = fnbSettings.value.customerDisplayIdleTimeoutSecs))
}
