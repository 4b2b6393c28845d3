/*
 * Turns template field elements into receipt text from the store settings and one sale's snapshot.
 * `resolve` returns either a single line or a label followed by its value. `resolveRows` builds
 * `ReceiptSegment` lists for content that spans several lines, using the given column width where
 * it wraps or pads. Both return an empty list for unhandled fields and for blank text or
 * non-positive amounts, so that element prints nothing. Amounts go through the `money`, `taxLabel`
 * and `fmtQty` extensions.
 */
package com.syterix.wipos.printer

import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.receipt.ReceiptFieldResolver
import com.syterix.wipos.receipt.ReceiptFieldType
import com.syterix.wipos.receipt.ReceiptRenderer
import com.syterix.wipos.receipt.ReceiptSegment
import com.syterix.wipos.receipt.TemplateElement

/**
 * Resolves [ReceiptFieldType] values into displayable text from live POS data.
 */
class LiveReceiptFieldResolver(
    private val settings: AppSettings,
    private val snapshot: ReceiptSnapshot,
) : ReceiptFieldResolver {

    /** Returns single-line row(s) for a field element. Empty list when the field has nothing to show. */
    override fun resolve(element: TemplateElement): List<String> = when (element.field) {
        // The store name is emitted even when blank, unlike the phone and registration number
        // below.
        ReceiptFieldType.STORE_NAME      -> listOf(settings.storeName)
        ReceiptFieldType.STORE_PHONE     -> settings.storePhone.takeIf { it.isNotBlank() }?.let { listOf("Tel: $it") } ?: emptyList()
        ReceiptFieldType.STORE_REG_NO    -> settings.storeRegNo.takeIf { it.isNotBlank() }?.let { listOf("Reg. No: $it") } ?: emptyList()
        ReceiptFieldType.BILL_REMARK     -> snapshot.billRemark.takeIf { it.isNotBlank() }?.let { listOf("Note: $it") } ?: emptyList()
        // The invoice number and date are always emitted as a label and then a value, with no
        // blank check.
        ReceiptFieldType.INVOICE_NUMBER  -> listOf("Invoice:", snapshot.invoiceNumber)
        ReceiptFieldType.ORDER_NUMBER    -> snapshot.odsOrderNo.takeIf { it.isNotBlank() }?.let { listOf("Order No:", it) } ?: emptyList()
        ReceiptFieldType.DATE_TIME       -> listOf("Date:", snapshot.dateTime)
        // The one `tableNo` value serves both cases: for takeaway it is labelled "Order No:",
        // otherwise "Table No:", and a blank value hides the row.
        ReceiptFieldType.TABLE_OR_ORDER_NO -> snapshot.tableNo.takeIf { it.isNotBlank() }
            ?.let { listOf(if (snapshot.isTakeaway) "Order No:" else "Table No:", it) } ?: emptyList()
        ReceiptFieldType.SUBTOTAL        -> listOf("Subtotal", snapshot.subtotal.money())
        // For example, `discountAmount` 5.0 with `discountDesc` "Member" gives ["Discount
        // (Member)", "RM 5.00"], while a blank description leaves just "Discount".
        ReceiptFieldType.DISCOUNT        -> if (snapshot.discountAmount <= 0) emptyList()
                                           else listOf(
                                               "Discount" + snapshot.discountDesc.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty(),
                                               snapshot.discountAmount.money(),
                                           )
        // `taxLabel` trims trailing zeros, so 6.0 prints "Tax (6%)" and 6.5 prints "Tax (6.5%)".
        ReceiptFieldType.TAX             -> if (snapshot.taxAmount <= 0) emptyList()
                                           else listOf(snapshot.taxPercent.taxLabel(), snapshot.taxAmount.money())
        ReceiptFieldType.TOTAL           -> listOf("TOTAL", snapshot.total.money())
        // With two or more payments the value lists each one, for example "Cash RM 10.00 + Card RM
        // 5.50"; with one or none it falls back to `paymentMethod`.
        ReceiptFieldType.PAYMENT_METHOD  -> listOf(
            "Payment",
            if (snapshot.payments.size > 1)
                snapshot.payments.joinToString(" + ") { "${it.method} ${it.amount.money()}" }
            else snapshot.paymentMethod,
        )
        ReceiptFieldType.AMOUNT_TENDERED -> if (snapshot.amountPaid <= 0) emptyList()
                                           else listOf("Tendered", snapshot.amountPaid.money())
        // A zero or negative change amount hides the row, the same as tendered.
        ReceiptFieldType.CHANGE_GIVEN    -> if (snapshot.changeGiven <= 0) emptyList()
                                           else listOf("Change", snapshot.changeGiven.money())
        ReceiptFieldType.CASHIER_NAME    -> snapshot.cashierName.takeIf { it.isNotBlank() }?.let { listOf("Cashier", it) } ?: emptyList()
        ReceiptFieldType.SERVED_BY       -> snapshot.servedBy.takeIf { it.isNotBlank() }?.let { listOf("Served by", it) } ?: emptyList()
        else -> emptyList()
    }

    /** Returns multi-row segments for block fields and the item list. */
    override fun resolveRows(element: TemplateElement, cols: Int): List<ReceiptSegment> =
        when (element.field) {
            // A blank address yields no rows; wrapped lines are centred.
            ReceiptFieldType.STORE_ADDRESS ->
                settings.storeAddress.takeIf { it.isNotBlank() }
                    ?.let { ReceiptRenderer.wrapLines(it, cols) }
                    ?.map { ReceiptSegment(it, center = true) }
                    ?: emptyList()

            // Header text is split on its line breaks without wrapping or centring, unlike the
            // address, and empty lines inside it are kept.
            ReceiptFieldType.LEGACY_RECEIPT_HEADER ->
                settings.receiptHeader.takeIf { it.isNotBlank() }
                    ?.lines()
                    ?.map { ReceiptSegment(it) }
                    ?: emptyList()

            ReceiptFieldType.LEGACY_RECEIPT_FOOTER ->
                settings.receiptFooter.takeIf { it.isNotBlank() }
                    ?.lines()
                    ?.map { ReceiptSegment(it) }
                    ?: emptyList()

            // The invoice number serves as both the caption text and the barcode data.
            ReceiptFieldType.BARCODE ->
                listOf(ReceiptSegment(text = snapshot.invoiceNumber, center = true, barcodeData = snapshot.invoiceNumber))

            // Each item yields a name and line total row, a quantity line, optional discount and
            // charge lines, and a blank separator.
            ReceiptFieldType.RECEIPT_ITEMS -> buildList {
                snapshot.items.forEach { item ->
                    add(ReceiptSegment(ReceiptRenderer.twoColText(item.name, item.lineTotal.money(), cols)))
                    // `fmtQty` drops decimals for whole quantities, so 2.0 at 3.5 prints "  2 x
                    // RM3.50" and 1.5 prints "1.50".
                    add(ReceiptSegment("  ${item.qty.fmtQty()} x RM${"%.2f".format(item.unitPrice)}"))
                    if (item.lineDiscount > 0) {
                        add(ReceiptSegment("  Discount RM ${"%.2f".format(item.lineDiscount)}"))
                        // The discount description prints only under a positive line discount.
                        if (item.lineDiscountDesc.isNotBlank()) add(ReceiptSegment("  ${item.lineDiscountDesc}"))
                    }
                    if (item.additionalChargeTotal > 0)
                        // Charge names, when present, are appended in brackets after the charge
                        // total.
                        add(ReceiptSegment("  + RM ${"%.2f".format(item.additionalChargeTotal)}"
                                + item.additionalChargeNames.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()))
                    // The empty segment leaves a blank line between items, including after the
                    // last one.
                    add(ReceiptSegment(""))
                }
            }

            else -> emptyList()
        }

}
