package com.syterix.wipos.viewmodel

import androidx.lifecycle.viewModelScope
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.UiProductVariant
import com.syterix.wipos.util.ScaleBarcodeParser
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Handles a scanned barcode. A scale barcode (weight or price embedded, parsed with the
 * current AppSettings) is matched against the scale products by item code first; otherwise
 * the product is looked up by barcode. Products with variants open the variant picker.
 */
fun PosViewModel.onBarcodeScanned(barcode: String) {
    viewModelScope.launch {
        // Normalise the raw scanner output (trim) before looking up.
        val code = barcode.trim()
        // Scale barcode: the embedded value is either a weight (qty) or a price.
        val scaleParsed = ScaleBarcodeParser.parse(code, settings.value)
        // A scale barcode whose item code matches no scale product falls through to the ordinary
        // barcode lookup below.
        if (scaleParsed != null) {
            val scaleProd = repository.getScaleProductByItemCode(scaleParsed.itemCode)
            if (scaleProd != null) {
                // A weight barcode sets the quantity and keeps the product's selling price. A
                // price barcode sets the price with quantity 1, so a price value of 12.5 adds one
                // unit at 12.5.
                val qty = if (scaleParsed.valueType == "WEIGHT") scaleParsed.value else 1.0
                val price = if (scaleParsed.valueType == "PRICE") scaleParsed.value else scaleProd.sellingPrice
                addScaleItemToCart(scaleProd, qty, price)
                // Return here so the code is not also looked up as an ordinary barcode.
                return@launch
            }
        }
        val product = repository.getProductByBarcode(code)
        // Inactive products get the same message as unknown ones, so they cannot be added by
        // scanning.
        if (product == null || !product.isActive) {
            _events.emit(PosEvent.ShowMessage("Product not found: $barcode"))
            return@launch
        }
        when {
            !product.hasVariant -> addToCart(product)
            else -> {
                // Variants are fetched by the parent product's barcode.
                val variants = repository.getVariantsByProduct(product.barcode)
                    .map { v ->
                        UiProductVariant(
                            id = v.variantId,
                            name = v.variantName,
                            uom = v.uom,
                            qty = v.qty,
                            price = v.price
                        )
                    }
                // Products with variants are not added to the cart here; storing the product and
                // its variants in UI state opens the picker.
                _uiState.update {
                    it.copy(
                        pendingVariantProduct = UiProduct(
                            barcode = product.barcode,
                            displayName = product.productName,
                            price = product.sellingPrice,
                            stockBalance = product.stockBalance,
                            unit = product.unit,
                            category = product.category,
                            backorderEnabled = product.backorderEnabled,
                            cost = product.itemCost,
                            lowStockAlert = product.lowStockAlert,
                            hasVariant = true,
                            imageUrl = product.imageUrl
                        ),
                        pendingVariantList = variants
                    )
                }
            }
        }
    }
}
