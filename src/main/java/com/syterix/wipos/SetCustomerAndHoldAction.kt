/*
 * Calls setCustomer with the name and phone, and then holdBill, on the activity's current
 * posViewModel. holdBill runs only after setCustomer has returned.
 */
package com.syterix.wipos

private class SetCustomerAndHoldAction(private val activity: MainActivity) : (String, String) -> Unit {
    override fun invoke(name: String, phone: String) {
        activity.posViewModel.setCustomer(name, phone)
        activity.posViewModel.holdBill()
    }
}
