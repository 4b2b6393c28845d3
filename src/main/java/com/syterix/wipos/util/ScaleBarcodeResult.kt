/*
 * Holds one parsed scale label: the item code, the configured value type and the value after
 * division.
 */
package com.syterix.wipos.util

data class ScaleBarcodeResult(
    val itemCode: String,
    val valueType: String,
    val value: Double
)
