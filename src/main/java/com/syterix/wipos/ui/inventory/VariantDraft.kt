/*
 * Holds variant form input, with quantity and price kept as unparsed text.
 */
package com.syterix.wipos.ui.inventory

internal data class VariantDraft(
    val id: Long = 0L,
    val name: String = "",
    val uom: String = "pcs",
    val qtyText: String = "1",
    val priceText: String = "",
)
