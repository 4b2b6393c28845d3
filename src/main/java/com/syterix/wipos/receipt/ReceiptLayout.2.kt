package com.syterix.wipos.receipt

/** Default x (character-grid fraction) for an element with the given [anchor]. */
fun defaultXFor(anchor: ElementAnchor): Float = when (anchor) {
    ElementAnchor.START -> 0f
    ElementAnchor.CENTER -> 0.5f
    ElementAnchor.END -> 1f
}

/**
 * Copies [this] receipt layout with an ORDER NUMBER element inserted on its own
 * line directly after the last line carrying an INVOICE NUMBER, TABLE OR ORDER
 * NO or DATE TIME element, else before the first items-block line, else first.
 * No-op for non-receipt documents and when the layout already contains an
 * ORDER NUMBER element.
 */
fun ReceiptLayout.withOrderNumber(): ReceiptLayout {
    if (documentKind != DocumentKind.RECEIPT) return this
    val hasOrderNumber = lines.any { line ->
        line.elements.any { it.field == ReceiptFieldType.ORDER_NUMBER }
    }
    if (hasOrderNumber) return this
    val identity = setOf(
        ReceiptFieldType.INVOICE_NUMBER,
        ReceiptFieldType.TABLE_OR_ORDER_NO,
        ReceiptFieldType.DATE_TIME,
    )
    val afterIdentity = lines.indexOfLast { line ->
        line.elements.any { it.field in identity }
    }
    val at = if (afterIdentity < 0) {
        val firstItems = lines.indexOfFirst { line ->
            line.elements.any { it.field.kind == FieldKind.ITEMS_BLOCK }
        }
        // With neither identity nor items lines, the order number becomes the first line.
        if (firstItems < 0) 0 else firstItems
    } else {
        afterIdentity + 1
    }.coerceIn(0, lines.size)
    val newLine = TemplateLine(elements = listOf(TemplateElement(field = ReceiptFieldType.ORDER_NUMBER)))
    return copy(lines = lines.toMutableList().apply { add(at, newLine) })
}
