/*
 * Catalogues every element that can sit in a layout slot, each entry bundling a display name, a
 * rendering kind, the document kinds that offer it and per-entry rendering defaults. Any
 * constructor argument an entry omits falls back to optional, line-sharing, START-anchored, not
 * bold and not compact. Filtering entries by availableIn yields one document kind's palette; for
 * KITCHEN_CHIT that is seven entries. Each document kind used here gets exactly one mandatory
 * ITEMS_BLOCK entry.
 */
package com.syterix.wipos.receipt

/**
 * Kinds of element the admin can place in any slot of the single slot-list
 * layout.
 *
 * Key distinctions:
 *  - [FieldKind.MULTI_LINE_BOUND]: data bound in the app, may wrap to multiple
 *    lines, owns its own full-width line.
 *  - [FieldKind.STATIC_LABEL_VALUE]: "Label:    value" pair on one line.
 *  - [FieldKind.STATIC_TEXT]: single free-text admin-authored string.
 *
 * Each field declares the document kinds it is available in via [availableIn].
 */
enum class ReceiptFieldType(
    val displayName: String,
    val kind: FieldKind,
    val availableIn: Set<DocumentKind>,
    val mandatory: Boolean = false,
    val ownsFullLine: Boolean = false,
    val defaultAnchor: ElementAnchor = ElementAnchor.START,
    val defaultBold: Boolean = false,
    val compactLabelValue: Boolean = false,
) {
    // === Header — business identity ===
    STORE_NAME(
        "Store Name", FieldKind.STATIC_TEXT,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL),
        defaultAnchor = ElementAnchor.CENTER,
        defaultBold = true,
    ),
    /**
     * ownsFullLine is set by hand rather than derived from kind, yet every MULTI_LINE_BOUND entry
     * here sets it true, so a new bound multi-line entry must set it too to keep its own line.
     */
    STORE_ADDRESS(
        "Store Address", FieldKind.MULTI_LINE_BOUND,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL),
        ownsFullLine = true,
        defaultAnchor = ElementAnchor.CENTER,
    ),
    STORE_PHONE(
        "Store Phone", FieldKind.STATIC_TEXT,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL),
        defaultAnchor = ElementAnchor.CENTER,
    ),
    /**
     * Offered only on RECEIPT, unlike the other store fields that also appear on FNB_BILL.
     */
    STORE_REG_NO(
        "Store Reg. No", FieldKind.STATIC_TEXT,
        setOf(DocumentKind.RECEIPT),
        defaultAnchor = ElementAnchor.CENTER,
    ),

    // === Header — order identity ===
    INVOICE_NUMBER(
        "Invoice Number", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT),
        compactLabelValue = true,
    ),
    /**
     * The only label-value entry also offered on KITCHEN_CHIT.
     */
    DATE_TIME(
        "Date & Time", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL, DocumentKind.KITCHEN_CHIT),
        compactLabelValue = true,
    ),
    /**
     * compactLabelValue is true on exactly four entries, all in this order-identity group; the
     * totals and payment entries keep the false default.
     */
    TABLE_OR_ORDER_NO(
        "Table / Order No", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL),
        compactLabelValue = true,
    ),
    /**
     * The only entry in this group that is bold by default, and it is offered only on RECEIPT.
     */
    ORDER_NUMBER(
        "Order Number", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT),
        defaultBold = true,
        compactLabelValue = true,
    ),
    /**
     * STATIC_TEXT offered only on KITCHEN_CHIT, centred and bold like STORE_NAME.
     */
    KITCHEN_ORDER_LABEL(
        "Order Title", FieldKind.STATIC_TEXT,
        setOf(DocumentKind.KITCHEN_CHIT),
        defaultAnchor = ElementAnchor.CENTER,
        defaultBold = true,
    ),

    // === Payment totals — RIGHT-anchored by default ===
    SUBTOTAL(
        "Subtotal", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL),
        defaultAnchor = ElementAnchor.END,
    ),
    /**
     * Offered only on RECEIPT, while SUBTOTAL, TAX and TOTAL are also offered on FNB_BILL.
     */
    DISCOUNT(
        "Discount", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT),
        defaultAnchor = ElementAnchor.END,
    ),
    TAX(
        "Tax", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL),
        defaultAnchor = ElementAnchor.END,
    ),
    /**
     * Bold by default, the only totals entry that is.
     */
    TOTAL(
        "Total", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL),
        defaultAnchor = ElementAnchor.END,
        defaultBold = true,
    ),

    // === Payment info ===
    PAYMENT_METHOD(
        "Payment Method", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT),
        defaultAnchor = ElementAnchor.END,
    ),
    /**
     * This and the payment-info entries that follow are all RECEIPT-only and END-anchored.
     */
    AMOUNT_TENDERED(
        "Amount Tendered", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT),
        defaultAnchor = ElementAnchor.END,
    ),
    CHANGE_GIVEN(
        "Change Given", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT),
        defaultAnchor = ElementAnchor.END,
    ),
    CASHIER_NAME(
        "Cashier", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT),
        defaultAnchor = ElementAnchor.END,
    ),
    SERVED_BY(
        "Served By", FieldKind.STATIC_LABEL_VALUE,
        setOf(DocumentKind.RECEIPT),
        defaultAnchor = ElementAnchor.END,
    ),

    // === Footer text ===
    BILL_REMARK(
        "Bill Remark", FieldKind.STATIC_TEXT,
        setOf(DocumentKind.RECEIPT),
    ),

    // === Footer media ===
    BARCODE(
        "Invoice Barcode", FieldKind.MULTI_LINE_BOUND,
        setOf(DocumentKind.RECEIPT),
        ownsFullLine = true,
        defaultAnchor = ElementAnchor.CENTER,
    ),

    // === Spacers / dividers — available in every document kind ===
    DIVIDER(
        "Divider (Thick)", FieldKind.RULE,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL, DocumentKind.KITCHEN_CHIT),
    ),
    /**
     * Shares FieldKind.RULE with DIVIDER; only the enum constant and display name tell thick from
     * thin.
     */
    THIN_DIVIDER(
        "Divider (Thin)", FieldKind.RULE,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL, DocumentKind.KITCHEN_CHIT),
    ),
    /**
     * The only SPACER entry, offered in all three document kinds.
     */
    BLANK_LINE(
        "Blank Line", FieldKind.SPACER,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL, DocumentKind.KITCHEN_CHIT),
    ),

    // === Custom Text ===
    CUSTOM_TEXT(
        "Custom Text", FieldKind.CUSTOM_TEXT,
        setOf(DocumentKind.RECEIPT, DocumentKind.FNB_BILL, DocumentKind.KITCHEN_CHIT),
        defaultAnchor = ElementAnchor.CENTER,
    ),

    // === Legacy values ===
    LEGACY_RECEIPT_HEADER(
        "Custom Header", FieldKind.MULTI_LINE_BOUND,
        setOf(DocumentKind.RECEIPT),
        ownsFullLine = true,
        defaultAnchor = ElementAnchor.CENTER,
    ),
    /**
     * Like LEGACY_RECEIPT_HEADER, this is a RECEIPT-only, full-line, centred MULTI_LINE_BOUND
     * entry.
     */
    LEGACY_RECEIPT_FOOTER(
        "Custom Footer", FieldKind.MULTI_LINE_BOUND,
        setOf(DocumentKind.RECEIPT),
        ownsFullLine = true,
        defaultAnchor = ElementAnchor.CENTER,
    ),

    // === Items (mandatory; owns full line) ===
    RECEIPT_ITEMS("Items", FieldKind.ITEMS_BLOCK,
        setOf(DocumentKind.RECEIPT), mandatory = true, ownsFullLine = true),
    /**
     * All three items entries share the display name "Items", so displayName cannot identify an
     * entry; each is confined to one document kind.
     */
    FNB_ITEMS("Items", FieldKind.ITEMS_BLOCK,
        setOf(DocumentKind.FNB_BILL), mandatory = true, ownsFullLine = true),
    /**
     * The only mandatory entry offered on KITCHEN_CHIT.
     */
    KITCHEN_ITEMS("Items", FieldKind.ITEMS_BLOCK,
        setOf(DocumentKind.KITCHEN_CHIT), mandatory = true, ownsFullLine = true),

    /**
     * The semicolon closes the entry list; the enum declares no further members.
     */
    ;
}
