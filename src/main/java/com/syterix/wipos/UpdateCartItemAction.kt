/*
 * Forwards a full cart-line edit to posViewModel.updateCartItem, reading the view model from the
 * activity on each call.
 */
package com.syterix.wipos

internal class UpdateCartItemAction(private val activity: MainActivity) :
    (String, Double, Double, Double, String, Double?, Set<Long>, String, Double) -> Unit {
    override fun invoke(
        lineId: String, qty: Double, lineDisc: Double, lineDiscPct: Double, desc: String,
        unitPrice: Double?, chargeIds: Set<Long>, chargeNames: String, additionalChargeTotal: Double
    ) {
        // All nine arguments go through in the order they arrive. A null unitPrice is passed on as
        // it is.
        activity.posViewModel.updateCartItem(
            lineId, qty, lineDisc, lineDiscPct, desc, unitPrice, chargeIds, chargeNames, additionalChargeTotal
        )
    }
}
