package com.syterix.wipos.ui

import com.syterix.wipos.model.CartItem

// Whole quantities are shown without decimals, fractional ones with two.
private fun formatQty(qty: Double): String =
    if (qty % 1 == 0.0) qty.toInt().toString() else "%.2f".format(qty)

// Items sharing a package group collapse into one line at the position of the
// group's first item; the member items are listed as sub-lines.
private fun collapsePackagesForDisplay(items: List<CartItem>): List<DisplayCartLine> {
    val seenGroups = mutableSetOf<String>()
    return items.mapNotNull { item ->
        val groupId = item.packageGroupId
        if (groupId != null) {
            // add returns false for a group already seen, so every later member yields null and
            // mapNotNull drops it.
            if (!seenGroups.add(groupId)) {
                null
            } else {
                // Members are gathered from the whole list, not only adjacent items, so a group
                // split across the cart still forms one line.
                val group = items.filter { it.packageGroupId == groupId }
                val total = group.sumOf { it.lineTotal }
                // Shown as quantity 1 priced at the group total, e.g. members 3.00 and 4.50 give 1
                // × 7.50.
                DisplayCartLine(
                    item.packageLabel ?: "Package",
                    "pkg",
                    1.0,
                    total,
                    total,
                    group.sumOf { it.lineDiscount },
                    0.0,
                    null,
                    0.0,
                    null,
                    group.map { "${formatQty(it.qty)} ${it.productName}" },
                )
            }
        } else {
            val name = if (item.variantName.isNotBlank()) {
                "${item.productName} \u2014 ${item.variantName}"
            } else {
                item.productName
            }
            DisplayCartLine(
                name,
                item.unit,
                item.qty,
                item.unitPrice,
                item.lineTotal,
                item.lineDiscount,
                item.lineDiscountPercent,
                item.lineDiscountDesc,
                item.additionalChargeTotal,
                item.additionalChargeNames,
            )
        }
    }
}
