/*
 * Splits a scale label barcode into an item code and a scaled value, using positions from
 * AppSettings. It returns null when the feature is off, no prefix matches, a position setting is
 * out of range, the code is too short or the value field is not a number.
 */
package com.syterix.wipos.util

import com.syterix.wipos.model.AppSettings
import kotlin.math.pow

/**
 * Parses scale label barcodes.
 * Fixed-position format: first [scaleItemCodeLength] digits at [scaleItemCodeStart] = item code,
 * next [scaleValueLength] digits at [scaleValueStart] = numeric value.
 * Values are divided by 10^[scaleValueDecimals].
 */
object ScaleBarcodeParser {

    fun parse(barcode: String, s: AppSettings): ScaleBarcodeResult? {
        if (!s.scaleBarcodeEnabled) return null
        if (s.scaleBarcodePrefixes.none { barcode.startsWith(it) }) return null
        if (s.scaleItemCodeStart < 0 || s.scaleItemCodeLength <= 0 ||
            s.scaleValueStart < 0 || s.scaleValueLength <= 0) return null

        // This is the shortest barcode that holds both fields. With the item code at start 2,
        // length 5 and the value at start 7, length 5, it is max(7, 12) = 12.
        val minLen = maxOf(
            s.scaleItemCodeStart + s.scaleItemCodeLength,
            s.scaleValueStart + s.scaleValueLength
        )
        if (barcode.length < minLen) return null

        val itemCode = barcode.substring(
            s.scaleItemCodeStart, s.scaleItemCodeStart + s.scaleItemCodeLength
        )
        val valueStr = barcode.substring(
            s.scaleValueStart, s.scaleValueStart + s.scaleValueLength
        )
        val rawValue = valueStr.toLongOrNull() ?: return null
        // With 3 decimals, the digits 01250 give 1250 / 1000 = 1.25.
        val divisor = 10.0.pow(s.scaleValueDecimals)
        return ScaleBarcodeResult(itemCode = itemCode, valueType = s.scaleValueType, value = rawValue / divisor)
    }
}
