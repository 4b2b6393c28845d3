/*
 * Turns a list of legacy receipt blocks into a ReceiptLayout. Each block is expanded, in order,
 * into a fixed sequence of single-element template lines. convert drives the expansion and
 * linesFor holds the mapping for each block type. el builds each element with the field's default
 * anchor and boldness, and oneLine wraps it in a line. The object keeps no state.
 */
package com.syterix.wipos.receipt

import com.syterix.wipos.model.ReceiptBlock
import com.syterix.wipos.model.ReceiptBlockType

/** Converts legacy receipt `blocks` into a [ReceiptLayout]. */
object LegacyLayoutMigration {

    /**
     * Block order is kept and each block's lines stay together. For example, [STORE_HEADER, ITEMS]
     * yields four store lines followed by one item line. An empty list gives a layout with no
     * lines.
     */
    fun convert(blocks: List<ReceiptBlock>, kind: DocumentKind): ReceiptLayout {
        val lines = blocks.flatMap { linesFor(it.type, it.visible) }
        return ReceiptLayout(documentKind = kind, lines = lines)
    }

    /**
     * Anchor and bold come from the field's own defaults, large defaults to false and text to
     * null, so callers name only the overrides.
     */
    private fun el(
        field: ReceiptFieldType, visible: Boolean,
        anchor: ElementAnchor = field.defaultAnchor,
        bold: Boolean = field.defaultBold,
        large: Boolean = false,
        text: String? = null,
    ) = TemplateElement(field = field, anchor = anchor, bold = bold, large = large, visible = visible, text = text)

    /**
     * linesFor wraps every element with this helper, so each migrated line holds exactly one
     * element.
     */
    private fun oneLine(e: TemplateElement) = TemplateLine(elements = listOf(e))

    /** Template lines equivalent to one legacy block; item blocks are always visible. */
    private fun linesFor(type: ReceiptBlockType, visible: Boolean): List<TemplateLine> = when (type) {
        // Name, address, phone and registration number each get their own line, and all of them
        // take the block's visibility.
        ReceiptBlockType.STORE_HEADER -> listOf(
            oneLine(el(ReceiptFieldType.STORE_NAME, visible)),
            oneLine(el(ReceiptFieldType.STORE_ADDRESS, visible)),
            oneLine(el(ReceiptFieldType.STORE_PHONE, visible)),
            oneLine(el(ReceiptFieldType.STORE_REG_NO, visible)),
        )
        ReceiptBlockType.CUSTOM_HEADER -> listOf(
            oneLine(el(ReceiptFieldType.LEGACY_RECEIPT_HEADER, visible)),
        )
        // The invoice details sit between two dividers, so hiding the block also hides both
        // dividers.
        ReceiptBlockType.INVOICE_INFO -> listOf(
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
            oneLine(el(ReceiptFieldType.INVOICE_NUMBER, visible)),
            oneLine(el(ReceiptFieldType.DATE_TIME, visible)),
            oneLine(el(ReceiptFieldType.TABLE_OR_ORDER_NO, visible)),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
        )
        // The block's visible argument is discarded, so a hidden legacy items block still migrates
        // as shown.
        ReceiptBlockType.ITEMS -> listOf(oneLine(el(ReceiptFieldType.RECEIPT_ITEMS, true)))
        ReceiptBlockType.FNB_ITEMS -> listOf(oneLine(el(ReceiptFieldType.FNB_ITEMS, true)))
        ReceiptBlockType.KITCHEN_ITEMS -> listOf(oneLine(el(ReceiptFieldType.KITCHEN_ITEMS, true)))
        // A thin divider opens the totals, and the grand total sits between two full dividers.
        // FNB_TOTALS matches this except that it has no discount line.
        ReceiptBlockType.TOTALS -> listOf(
            oneLine(el(ReceiptFieldType.THIN_DIVIDER, visible)),
            oneLine(el(ReceiptFieldType.SUBTOTAL, visible)),
            oneLine(el(ReceiptFieldType.DISCOUNT, visible)),
            oneLine(el(ReceiptFieldType.TAX, visible)),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
            oneLine(el(ReceiptFieldType.TOTAL, visible)),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
        )
        ReceiptBlockType.PAYMENT_INFO -> listOf(
            oneLine(el(ReceiptFieldType.PAYMENT_METHOD, visible)),
            oneLine(el(ReceiptFieldType.AMOUNT_TENDERED, visible)),
            oneLine(el(ReceiptFieldType.CHANGE_GIVEN, visible)),
        )
        ReceiptBlockType.CASHIER -> listOf(oneLine(el(ReceiptFieldType.CASHIER_NAME, visible)))

        // The barcode and the legacy footer text are wrapped between two dividers.
        ReceiptBlockType.CUSTOM_FOOTER -> listOf(
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
            oneLine(el(ReceiptFieldType.BARCODE, visible)),
            oneLine(el(ReceiptFieldType.LEGACY_RECEIPT_FOOTER, visible)),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
        )
        // The thank-you wording is stored in the element's text at migration time.
        ReceiptBlockType.FNB_THANK_YOU -> listOf(
            oneLine(el(ReceiptFieldType.CUSTOM_TEXT, visible, text = "Thank you!")),
        )
        // Repeats STORE_HEADER's first three fields without the registration number, then adds a
        // divider and a bold literal BILL title.
        ReceiptBlockType.FNB_STORE_HEADER -> listOf(
            oneLine(el(ReceiptFieldType.STORE_NAME, visible)),
            oneLine(el(ReceiptFieldType.STORE_ADDRESS, visible)),
            oneLine(el(ReceiptFieldType.STORE_PHONE, visible)),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
            oneLine(el(ReceiptFieldType.CUSTOM_TEXT, visible, bold = true, text = "BILL")),
        )
        ReceiptBlockType.FNB_TABLE_INFO -> listOf(
            oneLine(el(ReceiptFieldType.TABLE_OR_ORDER_NO, visible)),
            oneLine(el(ReceiptFieldType.DATE_TIME, visible)),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
        )
        ReceiptBlockType.FNB_TOTALS -> listOf(
            oneLine(el(ReceiptFieldType.THIN_DIVIDER, visible)),
            oneLine(el(ReceiptFieldType.SUBTOTAL, visible)),
            oneLine(el(ReceiptFieldType.TAX, visible)),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
            oneLine(el(ReceiptFieldType.TOTAL, visible)),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
        )
        // This is the only element the mapping marks large, and it is also bold.
        ReceiptBlockType.KITCHEN_HEADER -> listOf(
            oneLine(el(ReceiptFieldType.CUSTOM_TEXT, visible, bold = true, large = true, text = "** KITCHEN **")),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
        )
        // Date/time is moved off its default anchor to CENTER. This is the only explicit anchor
        // override in the mapping.
        ReceiptBlockType.KITCHEN_ORDER_INFO -> listOf(
            oneLine(el(ReceiptFieldType.KITCHEN_ORDER_LABEL, visible)),
            oneLine(el(ReceiptFieldType.DATE_TIME, visible, anchor = ElementAnchor.CENTER)),
            oneLine(el(ReceiptFieldType.DIVIDER, visible)),
        )
        // A thin divider separates the remark from the content before it.
        ReceiptBlockType.BILL_REMARK -> listOf(
            oneLine(el(ReceiptFieldType.THIN_DIVIDER, visible)),
            oneLine(el(ReceiptFieldType.BILL_REMARK, visible)),
        )
    }
}
