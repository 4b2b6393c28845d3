/*
 * One row of a restock being built; quantity defaults to one unit.
 */
package com.syterix.wipos.viewmodel

data class RestockLineItem(
    val barcode: String,
    val productName: String,
    val unit: String,
    val unitCost: Double,
    val qty: Double = 1.0,
    val currentStock: Double = 0.0
)
