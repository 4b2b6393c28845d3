/*
 * Supplies fixed sample content for receipt template fields, mixing in store details from
 * AppSettings where they are set, so a template can be rendered without a real sale. resolve
 * returns short text lists, and resolveRows returns ReceiptSegment rows for multi-line fields,
 * using ReceiptRenderer to wrap or pad text against the column count. Any field a method does not
 * list yields an empty list from that method.
 */
package com.syterix.wipos.receipt

import com.syterix.wipos.model.AppSettings

/**
 * Sample-data resolver that produces representative content for template fields. Fields it has
 * no sample for resolve to an empty list.
 */
class SampleReceiptFieldResolver(
    private val settings: AppSettings
) : ReceiptFieldResolver {

    /**
     * A two-element list is a label followed by its value, while a one-element list is a single
     * line of text.
     */
    override fun resolve(element: TemplateElement): List<String> = when (element.field) {
        // Always yields one line, falling back to a sample name when the setting is blank.
        ReceiptFieldType.STORE_NAME ->
            listOf(settings.storeName.ifBlank { "My Store" })
        // A blank phone or registration number gives an empty list, so the field yields no text
        // rather than a bare label.
        ReceiptFieldType.STORE_PHONE ->
            if (settings.storePhone.isBlank()) emptyList() else listOf("Tel: ${settings.storePhone}")
        ReceiptFieldType.STORE_REG_NO ->
            if (settings.storeRegNo.isBlank()) emptyList() else listOf("Reg. No: ${settings.storeRegNo}")
        ReceiptFieldType.KITCHEN_ORDER_LABEL ->
            listOf("ORDER: Table 1")
        ReceiptFieldType.BILL_REMARK ->
            listOf("Note: Extra sauce")
        ReceiptFieldType.INVOICE_NUMBER ->
            listOf("Invoice:", "INV-0001")
        ReceiptFieldType.ORDER_NUMBER ->
            listOf("Order No:", "0042")
        // The date is a fixed string, not the current time, so the output does not vary between
        // calls.
        ReceiptFieldType.DATE_TIME ->
            listOf("Date:", "01/01/2025  12:00")
        ReceiptFieldType.TABLE_OR_ORDER_NO ->
            listOf("Table No:", "Table 1")
        // Sample amounts agree with each other: 10.00 + 8.50 = 18.50 from RECEIPT_ITEMS, less
        // 2.00 discount = 16.50, 6% of 16.50 = 0.99 tax (taxed after discount, as at checkout),
        // 16.50 + 0.99 = 17.49 total, and 20.00 − 17.49 = 2.51 change.
        ReceiptFieldType.SUBTOTAL ->
            listOf("Subtotal", "RM 18.50")
        ReceiptFieldType.DISCOUNT ->
            listOf("Discount", "RM 2.00")
        ReceiptFieldType.TAX ->
            listOf("Tax (6%)", "RM 0.99")
        ReceiptFieldType.TOTAL ->
            listOf("TOTAL", "RM 17.49")
        ReceiptFieldType.PAYMENT_METHOD ->
            listOf("Payment", "CASH")
        ReceiptFieldType.AMOUNT_TENDERED ->
            listOf("Tendered", "RM 20.00")
        ReceiptFieldType.CHANGE_GIVEN ->
            listOf("Change", "RM 2.51")
        // Uses the configured cashier name, or a sample name when the setting is blank.
        ReceiptFieldType.CASHIER_NAME ->
            listOf("Cashier", settings.cashierName.ifBlank { "Ali" })
        ReceiptFieldType.SERVED_BY ->
            listOf("Served by", "Aisha")
        else -> emptyList()
    }

    /**
     * Rows built by ReceiptRenderer depend on cols, so the same field gives different row text at
     * different widths.
     */
    override fun resolveRows(element: TemplateElement, cols: Int): List<ReceiptSegment> = when (element.field) {
        ReceiptFieldType.STORE_ADDRESS -> {
            // A blank address gives no rows; otherwise each wrapped line becomes a centred
            // segment.
            settings.storeAddress.takeIf { it.isNotBlank() }
                ?.let { ReceiptRenderer.wrapLines(it, cols) }
                ?.map { ReceiptSegment(it, center = true) }
                ?: emptyList()
        }
        ReceiptFieldType.LEGACY_RECEIPT_HEADER -> {
            // The header is split on line breaks without wrapping, and a blank header gives no
            // rows, unlike the footer below.
            settings.receiptHeader.takeIf { it.isNotBlank() }
                ?.lines()?.map { ReceiptSegment(it) }
                ?: emptyList()
        }
        ReceiptFieldType.LEGACY_RECEIPT_FOOTER -> {
            // A blank footer falls back to a default thank-you message, so this field always
            // yields at least one row.
            val text = settings.receiptFooter.ifBlank { "Thank you for your purchase!" }
            text.lines().map { ReceiptSegment(it) }
        }
        // The barcode repeats the sample invoice number used by INVOICE_NUMBER, both as visible
        // text and as barcode data.
        ReceiptFieldType.BARCODE -> listOf(ReceiptSegment("INV-0001", center = true, barcodeData = "INV-0001"))
        // Each item is a name-and-price row, a quantity line and a blank spacer. For example, 2 x
        // 5.00 gives 10.00, and 10.00 + 8.50 gives the 18.50 subtotal.
        ReceiptFieldType.RECEIPT_ITEMS -> listOf(
            ReceiptSegment(ReceiptRenderer.twoColText("Coffee (Hot)", "RM 10.00", cols)),
            ReceiptSegment("  2 x RM5.00"),
            ReceiptSegment(""),
            ReceiptSegment(ReceiptRenderer.twoColText("Banana Cake", "RM 8.50", cols)),
            ReceiptSegment("  1 x RM8.50"),
            ReceiptSegment("")
        )
        // These items have no spacer rows, and their 13.50 total does not match the SUBTOTAL
        // sample.
        ReceiptFieldType.FNB_ITEMS -> listOf(
            ReceiptSegment(ReceiptRenderer.twoColText("Nasi Lemak", "RM 10.00", cols)),
            ReceiptSegment("  1 x RM10.00"),
            ReceiptSegment(ReceiptRenderer.twoColText("Teh Tarik", "RM 3.50", cols)),
            ReceiptSegment("  1 x RM3.50")
        )
        // Each item shows its quantity and name in bold, with modifiers or notes indented beneath,
        // and no prices.
        ReceiptFieldType.KITCHEN_ITEMS -> listOf(
            ReceiptSegment("2 x Nasi Lemak", bold = true),
            ReceiptSegment("  [Spicy] [No Egg]"),
            ReceiptSegment("1 x Teh Tarik", bold = true),
            ReceiptSegment("  NOTE: Less sugar")
        )
        else -> emptyList()
    }
}
