package com.syterix.wipos.model

/**
 * Simplified POS Product model.
 */
data class UiProduct(
    val barcode: String,
    val displayName: String,
    val price: Double,
    val stockBalance: Double,
    val unit: String,
    val category: String,
    val description: String = "",
    val backorderEnabled: Boolean = true,
    val cost: Double = 0.0,
    val lowStockAlert: Int = 5,
    val sellByWeight: Boolean = false,
    val hasVariant: Boolean = false,
    val imageUrl: String? = null,
    val useScaleBarcode: Boolean = false,
    val variantQty: Double = 1.0
)
