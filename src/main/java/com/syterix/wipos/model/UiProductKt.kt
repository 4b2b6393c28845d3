@file:JvmName("UiProductKt")

package com.syterix.wipos.model

// Weighed and scale-barcode products do not track stock
val UiProduct.stockUntracked: Boolean
    get() = sellByWeight || useScaleBarcode
