/*
 * Removes a product's locally stored image, looking the file up by the product's barcode rather
 * than its other fields.
 */
package com.syterix.wipos.viewmodel

import android.content.Context
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.util.ProductImageHelper

/** Deletes a product's local image file. */
internal suspend fun deleteProductImage(context: Context, product: Product) {
    ProductImageHelper.deleteLocalImage(context, product.barcode)
}
