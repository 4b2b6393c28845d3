package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * ProductVariant — UOM-based pricing: karton berisi 24 pcs, qty in bags, etc.
 */
@Serializable
data class ProductVariant(
    val variantId: Long = 0,
    val productBarcode: String,
    val variantName: String,   // "Karton", "24 Botol", "Lusin"
    val uom: String = "pcs",   // karton, bottle, bag, lusin, krat
    val qty: Double = 1.0,     // How many pcs this variant represents (24 for karton)
    val price: Double = 0.0,
    val sortOrder: Int = 0
)
