/*
 * Holds one product variant's name, unit, quantity and price; its id defaults to 0.
 */
package com.syterix.wipos.model

data class UiProductVariant(
    val id: Long = 0,
    val name: String,
    val uom: String,
    val qty: Double,
    val price: Double
)
