/*
 * Bundles a product as both UI model and stored entity, with its variants, optional photo, linked
 * group ids and earlier barcode.
 */
package com.syterix.wipos.ui.inventory

import android.net.Uri
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.UiProductVariant

/**
 * Omitting linkedGroupIds gives an empty set, and omitting originalBarcode gives null.
 */
internal data class PendingDuplicate(
    val ui: UiProduct,
    val entity: Product,
    val variants: List<UiProductVariant>,
    val photoUri: Uri?,
    val linkedGroupIds: Set<Long> = emptySet(),
    val originalBarcode: String? = null,
)
