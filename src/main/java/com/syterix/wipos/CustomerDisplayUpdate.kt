/*
 * Builds a fresh snapshot on every call by reading the .value of the three Compose State holders
 * at that moment. Each push therefore carries the latest cart, settings and license, and nothing
 * is kept between calls.
 */
package com.syterix.wipos

import androidx.compose.runtime.State
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.ui.CustomerDisplayBridge
import com.syterix.wipos.viewmodel.PosUiState

/**
 * Pushes the live cart snapshot to [CustomerDisplayBridge], together with the
 * idle message, business name and idle timeout used by the customer display.
 */
internal class CustomerDisplayUpdate(
    private val uiState: State<PosUiState>,
    private val appSettings: State<AppSettings>,
    private val licenseState: State<LicenseState?>,
) : () -> Unit {

    override fun invoke() {
        // Two fields have fallbacks: a blank message, such as one holding only spaces, becomes
        // "Welcome" through ifBlank, and a null license state gives an empty company name.
        CustomerDisplayBridge.update(
            CustomerDisplayBridge.CartSnapshot(
                items             = uiState.value.cartItems,
                subtotal          = uiState.value.subtotal,
                discountAmount    = uiState.value.discountAmount,
                discountPercent   = uiState.value.discountPercent,
                discountDesc      = uiState.value.discountDesc,
                taxPercent        = uiState.value.taxPercent,
                taxAmount         = uiState.value.taxAmount,
                total             = uiState.value.total,
                idleMessage       = appSettings.value.customerDisplayMessage.ifBlank { "Welcome" },
                companyName       = licenseState.value?.businessName ?: "",
                idleTimeoutSecs   = appSettings.value.customerDisplayIdleTimeoutSecs,
            )
        )
    }
}
