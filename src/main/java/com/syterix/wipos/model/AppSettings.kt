package com.syterix.wipos.model

import com.syterix.wipos.receipt.ReceiptLayout

/**
 * Settings value; since it is a data class, changes come from copy(), and every field has a
 * default, so call sites that name their arguments still compile when a field is added.
 * scaleBarcodePrefixes is declared in the body, so equals, hashCode, copy and toString ignore it
 * and it is worked out again on each read. For example, " 02, 21,," gives ["02", "21"], and a
 * blank or all-comma string gives an empty list. With the defaults, the two-character prefix ends
 * where the item code starts (2), and the item code (2 + 5) ends where the value starts (7).
 */
data class AppSettings(
    val storeName: String = "WiPOS",
    val storeAddress: String = "",
    val storeRegNo: String = "",
    val storePhone: String = "",
    val region: String = "MY",
    val language: String = "en",
    val receiptFooter: String = "Thank you for your purchase!",
    val defaultPayment: String = "CASH",
    val taxPercent: Double = 0.0,
    val posGridView: Boolean = true,       // false → list view
    val myKasihEnabled: Boolean = false,
    val accentColor: Int = 0,
    val themeMode: String = "LIGHT",
    val printerEnabled: Boolean = false,
    val printerType: String = "BLUETOOTH",
    val printerAddress: String = "",
    val printerName: String = "",
    val paperWidth: String = "80mm",
    val autoPrint: Boolean = false,
    val receiptHeader: String = "",
    val printCopies: Int = 1,
    val networkPort: Int = 9100,
    val autoOpenDrawerOnCash: Boolean = false,   // open the cash drawer on a cash sale
    // Shift / counter session
    val counterIsOpen: Boolean = false,
    val counterOpenedAt: Long = 0L,
    val counterOpeningCash: Double = 0.0,
    val currentSessionId: Long = 0L,
    val reportEmail: String = "",
    // Customer-facing display
    val customerDisplayEnabled: Boolean = false,
    val customerDisplayMessage: String = "Welcome",
    val customerDisplayIdleTimeoutSecs: Int = 30,
    // Admin gate
    val adminPasscode: String = "",
    val cashierName: String = "",
    // Self-ordering kiosks
    val kioskName: String = "KIOSK-1",
    val kioskMode: String = "BROWSE",
    val kioskIdleTimeoutSecs: Int = 60,
    val kioskQrEnabled: Boolean = true,
    val kioskCashEnabled: Boolean = true,
    val kioskAutoPrint: Boolean = false,
    val kioskPrintOrderChit: Boolean = false,
    val kioskLockEnabled: Boolean = false,
    // Restaurant / F&B
    val fnbKitchenPrinters: List<KitchenPrinter> = emptyList(),
    val fnbDefaultView: Boolean = false,
    // Order display board
    val odsSourcePos: Boolean = true,
    val odsSourceFnb: Boolean = true,
    val odsSourceKiosk: Boolean = true,
    val odsAnnounceLang: String = "en",
    val odsAnnounceRepeat: Int = 1,
    val odsChimeEnabled: Boolean = true,
    val odsBoardTitle: String = "",
    val odsReadyAutoClear: Boolean = true,
    val odsReadyAutoClearMins: Int = 1,
    // Receipt / bill / chit layouts
    val receiptLayout: ReceiptLayout = ReceiptLayout.defaultReceipt,
    val fnbBillLayout: ReceiptLayout = ReceiptLayout.defaultFnbBill,
    val kitchenChitLayout: ReceiptLayout = ReceiptLayout.defaultKitchenChit,
    // Weighing-scale barcodes
    val scaleBarcodeEnabled: Boolean = false,
    val scaleBarcodePreset: String = "CUSTOM",
    val scaleBarcodePrefix: String = "02",
    val scaleItemCodeStart: Int = 2,
    val scaleItemCodeLength: Int = 5,
    val scaleValueStart: Int = 7,
    val scaleValueLength: Int = 5,
    val scaleValueType: String = "PRICE",
    val scaleValueDecimals: Int = 2,
) {
    /** Prefixes from the comma-separated [scaleBarcodePrefix], trimmed, with blanks dropped. */
    val scaleBarcodePrefixes: List<String>
        get() = scaleBarcodePrefix
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
}
