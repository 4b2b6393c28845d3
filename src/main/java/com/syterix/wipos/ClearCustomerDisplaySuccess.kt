/*
 * Stateless callback that clears the success view on the customer display.
 */
package com.syterix.wipos

import com.syterix.wipos.ui.CustomerDisplayBridge

internal object ClearCustomerDisplaySuccess : Function0<Unit> {
    override fun invoke() {
        CustomerDisplayBridge.clearSuccess()
    }
}
