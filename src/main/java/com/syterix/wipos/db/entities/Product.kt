package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * barcode and productName are required when decoding. Any other missing field takes its default,
 * so absent createdAt and updatedAt become the time of decoding.
 */
@Serializable
data class Product(
    val barcode: String,
    val productName: String,
    val itemCost: Double = 0.0,
    val sellingPrice: Double = 0.0,
    val stockBalance: Double = 0.0,
    val unit: String = "pcs",
    val category: String = "",
    val description: String = "",
    val backorderEnabled: Boolean = false,
    val lowStockAlert: Int = 5,
    val sellByWeight: Boolean = false,
    val hasVariant: Boolean = false,
    val imageUrl: String? = null,
    val useScaleBarcode: Boolean = false,
    val hasAdditionalPrice: Boolean = false,
    val additionalPriceType: String = "FLAT",
    val additionalPriceValue: Double = 0.0,
    val additionalPriceDesc: String = "",
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
