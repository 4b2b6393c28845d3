package com.syterix.wipos.ui.report

data class DiscountRecord(
    val invoiceNumber: String,
    val timestampMs: Long,
    val customerName: String,
    /** Per-item discount breakdown; may be empty. */
    val items: List<DiscountedItem>,
    val billDiscount: Double,
    /** Bill-discount description. Empty when unknown. */
    val billDiscountDesc: String = "",
    /** Line-level discount total, used as the item discount when [items] is empty. */
    val lineDiscountTotal: Double = 0.0,
    val grossTotal: Double
) {
    /**
     * Item lines take precedence; lineDiscountTotal is used only when items is empty, so the two
     * never add together.
     */
    val totalItemDiscount: Double
        get() = if (items.isNotEmpty()) items.sumOf { it.itemDiscount } else lineDiscountTotal
    val totalDiscount: Double get() = totalItemDiscount + billDiscount
    /**
     * Example: gross 100, item discounts 5, bill discount 10 gives net 85.
     */
    val netTotal: Double get() = grossTotal - totalDiscount
}
