/*
 * Pairs one receipt section type with a visibility flag, shown by default.
 */
package com.syterix.wipos.model

data class ReceiptBlock(
    val type: ReceiptBlockType,
    val visible: Boolean = true
)
