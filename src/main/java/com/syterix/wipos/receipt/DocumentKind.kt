/*
 * Names the three document kinds a ReceiptLayout is tagged with.
 */
package com.syterix.wipos.receipt

enum class DocumentKind {
    RECEIPT, FNB_BILL, KITCHEN_CHIT
}
