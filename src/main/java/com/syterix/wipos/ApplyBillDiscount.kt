/*
 * Turns an (amount, description) callback into a bill-wide discount on the activity's POS view
 * model.
 */
package com.syterix.wipos

/** Applies a bill-wide discount. */
class ApplyBillDiscount(private val activity: MainActivity) : (Double, String) -> Unit {
    override fun invoke(amount: Double, desc: String) {
        activity.posViewModel.applyBillDiscount(amount, desc)
    }
}
