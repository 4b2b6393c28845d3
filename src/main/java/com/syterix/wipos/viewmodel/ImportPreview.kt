package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant

// ── Import preview carrying conflict info ─────────────────────────────────────

data class ImportPreview(
    val incoming: List<Product>,
    val conflicting: Map<String, Product>,
    val variantsByBarcode: Map<String, List<ProductVariant>> = emptyMap(),
)
