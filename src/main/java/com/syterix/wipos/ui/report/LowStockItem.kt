/*
 * Pairs a product's stock balance with its alert threshold and unit.
 */
package com.syterix.wipos.ui.report

data class LowStockItem(
    val barcode: String,
    val name: String,
    val category: String,
    val stockBalance: Double,
    val lowStockAlert: Int,
    val unit: String,
) {
    /**
     * Computed on each read: alert 10, balance 4 gives 6; negative when stock exceeds the alert.
     */
    val shortfall: Double get() = lowStockAlert - stockBalance
}
