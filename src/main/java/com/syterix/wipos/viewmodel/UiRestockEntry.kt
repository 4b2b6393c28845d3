/*
 * One restock record with its line items, for display.
 */
package com.syterix.wipos.viewmodel

data class UiRestockEntry(
    val restockId    : Long,
    val restockNumber: String,
    val supplierName : String,
    val remark       : String,
    val timestamp    : Long,
    val items        : List<UiRestockLineItem>
) {
    /**
     * Recomputed from items on each read.
     */
    val itemCount get() = items.size
}
