/*
 * Toggles the price lock using state shared with the price field and the passcode dialog.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.CartItem

/** Toggle price unlock: locking restores the item's unit price, unlocking shows the passcode dialog */
private class PriceUnlockClick(
    private val item: CartItem,
    private val priceUnlocked: MutableState<Boolean>,
    private val priceInput: MutableState<String>,
    private val passcodeInput: MutableState<String>,
    private val passcodeError: MutableState<Boolean>,
    private val showPasscodeDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (priceUnlocked.value) {
            priceUnlocked.value = false
            // Any typed price is discarded; for example, a unit price of 12.5 shows as 12.50.
            priceInput.value = "%.2f".format(item.unitPrice)
        } else {
            // Clears any earlier attempt; this path never sets the unlock flag itself.
            passcodeInput.value = ""
            passcodeError.value = false
            showPasscodeDialog.value = true
        }
    }
}
