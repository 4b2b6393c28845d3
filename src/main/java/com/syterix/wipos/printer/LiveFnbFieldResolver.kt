package com.syterix.wipos.printer

import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.receipt.ReceiptFieldResolver
import com.syterix.wipos.receipt.ReceiptFieldType
import com.syterix.wipos.receipt.ReceiptRenderer
import com.syterix.wipos.receipt.ReceiptSegment
import com.syterix.wipos.receipt.TemplateElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Resolves F&B bill fields from an open table's items. Tax is [taxPercent] of [subtotal], as at
 * F&B checkout; the bill is printed before payment, so it has no payment fields.
 */
class LiveFnbFieldResolver(
    private val settings: AppSettings,
    private val tableName: String,
    private val items: List<FnbOrderItem>,
    private val subtotal: Double,
    private val taxPercent: Double,
) : ReceiptFieldResolver {

    private val taxAmount = subtotal * taxPercent / 100.0
    // Taken once, so every DATE_TIME element on the bill shows the same time.
    private val dateTime = SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault()).format(Date())

    override fun resolve(element: TemplateElement): List<String> = when (element.field) {
        ReceiptFieldType.STORE_NAME        -> listOf(settings.storeName)
        ReceiptFieldType.STORE_PHONE       -> settings.storePhone.takeIf { it.isNotBlank() }?.let { listOf("Tel: $it") } ?: emptyList()
        ReceiptFieldType.TABLE_OR_ORDER_NO -> tableName.takeIf { it.isNotBlank() }?.let { listOf("Table No:", it) } ?: emptyList()
        ReceiptFieldType.DATE_TIME         -> listOf("Date:", dateTime)
        ReceiptFieldType.SUBTOTAL          -> listOf("Subtotal", subtotal.money())
        ReceiptFieldType.TAX               -> if (taxAmount <= 0) emptyList() else listOf(taxPercent.taxLabel(), taxAmount.money())
        ReceiptFieldType.TOTAL             -> listOf("TOTAL", (subtotal + taxAmount).money())
        else -> emptyList()
    }

    override fun resolveRows(element: TemplateElement, cols: Int): List<ReceiptSegment> = when (element.field) {
        ReceiptFieldType.STORE_ADDRESS ->
            settings.storeAddress.takeIf { it.isNotBlank() }
                ?.let { ReceiptRenderer.wrapLines(it, cols) }
                ?.map { ReceiptSegment(it, center = true) }
                ?: emptyList()
        // As on the F&B receipt: modifiers follow the name, and the unit price includes them.
        ReceiptFieldType.FNB_ITEMS -> items.flatMap { item ->
            val name = item.productNameSnapshot +
                item.modifierNamesSnapshot.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()
            listOf(
                ReceiptSegment(ReceiptRenderer.twoColText(name, item.lineTotal.money(), cols)),
                ReceiptSegment("  ${item.qty.fmtQty()} x RM${"%.2f".format(item.unitPrice + item.modifierTotal)}"),
            )
        }
        else -> emptyList()
    }
}
