package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * Pairs one product barcode with one group id; neither field has a default.
 */
@Serializable
data class ProductAdditionalChargeGroup(
    val productBarcode: String,
    val groupId: Long,
)
