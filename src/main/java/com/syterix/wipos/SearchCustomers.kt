/*
 * Function value that forwards each customer search query to the POS view model.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

class SearchCustomers(
    private val posViewModel: PosViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        posViewModel.searchCustomers(query)
    }
}
