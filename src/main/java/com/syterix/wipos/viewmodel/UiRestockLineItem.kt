/*
 * Holds one restock line's product, quantity, unit and unit cost.
 */
package com.syterix.wipos.viewmodel

data class UiRestockLineItem(
    val barcode: String,
    val productName: String,
    val qty: Double,
    val unit: String,
    val unitCost: Double
)
