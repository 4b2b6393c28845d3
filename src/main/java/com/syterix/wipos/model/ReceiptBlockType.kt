/*
 * Enumerates receipt sections for general, F&B and kitchen layouts, each with a display name and a
 * mandatory flag.
 */
package com.syterix.wipos.model

/**
 * Only the three item sections are mandatory; names like "Items" repeat across layouts, so
 * displayName is not a unique key.
 */
enum class ReceiptBlockType(val displayName: String, val mandatory: Boolean = false) {
    STORE_HEADER("Store Info"),
    CUSTOM_HEADER("Custom Header"),
    INVOICE_INFO("Invoice & Date"),
    ITEMS("Items", mandatory = true),
    TOTALS("Totals"),
    PAYMENT_INFO("Payment"),
    BILL_REMARK("Bill Remark"),
    CASHIER("Cashier"),
    CUSTOM_FOOTER("Custom Footer"),
    // F&B
    FNB_STORE_HEADER("Store Info"),
    FNB_TABLE_INFO("Table / Order"),
    FNB_ITEMS("Items", mandatory = true),
    FNB_TOTALS("Totals"),
    FNB_THANK_YOU("Thank You"),
    // Kitchen
    KITCHEN_HEADER("Kitchen Header"),
    KITCHEN_ORDER_INFO("Order Info"),
    KITCHEN_ITEMS("Items", mandatory = true),
}
