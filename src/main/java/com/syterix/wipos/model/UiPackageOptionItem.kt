package com.syterix.wipos.model

/**
 * One product line in an option; qty is a Double, so fractional quantities fit.
 */
data class UiPackageOptionItem(
    val productBarcode: String,    // Product barcode
    val productName: String,       // Display name
    val qty: Double                // Quantity of this product in the option
)
