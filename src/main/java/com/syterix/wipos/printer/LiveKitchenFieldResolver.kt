/*
 * Turns an open table's items into kitchen-chit lines: resolve gives the order label and a date
 * line, and resolveRows gives each item as a bold quantity-and-name row, followed by a modifier
 * row and a note row only when those are set.
 */
package com.syterix.wipos.printer

import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.receipt.ReceiptFieldResolver
import com.syterix.wipos.receipt.ReceiptFieldType
import com.syterix.wipos.receipt.ReceiptSegment
import com.syterix.wipos.receipt.TemplateElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Resolves kitchen chit fields: the order title and the items to cook, without prices. */
class LiveKitchenFieldResolver(
    private val tableName: String,
    private val items: List<FnbOrderItem>,
) : ReceiptFieldResolver {

    /**
     * Any other field yields an empty list, so price and store fields add nothing here.
     */
    override fun resolve(element: TemplateElement): List<String> = when (element.field) {
        ReceiptFieldType.KITCHEN_ORDER_LABEL -> listOf("ORDER: $tableName")
        // The time is read on each call, so two DATE_TIME elements can differ across a minute
        // boundary.
        ReceiptFieldType.DATE_TIME ->
            listOf("Date:", SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault()).format(Date()))
        else -> emptyList()
    }

    /** "2 x Name" in bold, then "[mod] [mod]" (stored comma-separated) and "NOTE: …" when set. */
    override fun resolveRows(element: TemplateElement, cols: Int): List<ReceiptSegment> = when (element.field) {
        ReceiptFieldType.KITCHEN_ITEMS -> buildList {
            items.forEach { item ->
                add(ReceiptSegment("${item.qty.fmtQty()} x ${item.productNameSnapshot}", bold = true))
                if (item.modifierNamesSnapshot.isNotBlank())
                    // Blank pieces are dropped, so "Large, no ice," becomes "  [Large] [no ice]".
                    add(ReceiptSegment("  " + item.modifierNamesSnapshot.split(",")
                        .map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ") { "[$it]" }))
                if (item.note.isNotBlank()) add(ReceiptSegment("  NOTE: ${item.note}"))
            }
        }
        else -> emptyList()
    }
}
