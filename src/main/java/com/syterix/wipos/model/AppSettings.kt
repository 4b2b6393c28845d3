/*
 * Holds the app's whole settings snapshot as one immutable data class whose constructor defaults
 * define a fresh install. A companion object gives those defaults and the stored code strings as
 * named constants. Extension functions turn chosen groups of fields into JSON objects with
 * snake_case keys. Passing an earlier snapshot limits the output to fields that changed.
 * mergeJsonObjects lays one JSON object's top-level keys over another's, so a partial result of
 * that kind has a shape it can apply to a fuller object.
 */
package com.syterix.wipos.model

import com.syterix.wipos.receipt.ReceiptLayout
import org.json.JSONObject

/**
 * Being a data class, two snapshots compare field by field and a change is made with copy(...),
 * which is what the diffing serializers below rely on. In the default scale layout the item-code
 * window (start 2, length 5) ends exactly where the value window starts (2 + 5 = 7).
 * scaleBarcodePrefixes is recomputed on each access: "02, 21,," gives ["02", "21"], and an empty
 * prefix gives an empty list.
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

    /**
     * Named values for the settings store. Each DEFAULT_* equals the default of its field above,
     * so a reader falling back to one gives the same value as the constructor. The *_JSON ones are
     * the default layouts (and the older block templates) as the JSON text the store keeps.
     */
    companion object {
        /**
         * Nothing ties these to the constructor defaults at compile time. Changing a default in
         * one place without the other makes a fallback read disagree with a freshly built
         * AppSettings.
         */
        const val DEFAULT_STORE_NAME = "WiPOS"
        const val DEFAULT_STORE_ADDRESS = ""
        const val DEFAULT_STORE_REG_NO = ""
        const val DEFAULT_STORE_PHONE = ""
        const val DEFAULT_REGION = "MY"
        const val DEFAULT_FOOTER = "Thank you for your purchase!"
        /**
         * Matches accentColor's default, not themeMode.
         */
        const val DEFAULT_THEME_COLOR = 0
        const val DEFAULT_RECEIPT_HEADER = ""
        const val DEFAULT_DISPLAY_MESSAGE = "Welcome"
        /**
         * Matches customerDisplayIdleTimeoutSecs.
         */
        const val DEFAULT_DISPLAY_IDLE_TIMEOUT = 30
        const val DEFAULT_CASHIER_NAME = ""
        const val DEFAULT_KIOSK_NAME = "KIOSK-1"
        /**
         * Matches kioskIdleTimeoutSecs.
         */
        const val DEFAULT_KIOSK_IDLE_TIMEOUT = 60
        const val DEFAULT_ODS_BOARD_TITLE = ""
        /**
         * A getter rather than a const: the layout is serialized again on every read, so each
         * access builds a new string.
         */
        val DEFAULT_RECEIPT_LAYOUT_JSON: String get() = ReceiptLayout.defaultReceipt.toJsonString()
        val DEFAULT_FNB_BILL_LAYOUT_JSON: String get() = ReceiptLayout.defaultFnbBill.toJsonString()
        val DEFAULT_KITCHEN_CHIT_LAYOUT_JSON: String get() = ReceiptLayout.defaultKitchenChit.toJsonString()
        /**
         * Built from ReceiptTemplate rather than ReceiptLayout, so these three track that type's
         * defaults, not the layout fields of AppSettings.
         */
        val DEFAULT_RECEIPT_TEMPLATE_JSON: String get() = ReceiptTemplate.defaultReceipt.toJsonString()
        val DEFAULT_FNB_BILL_TEMPLATE_JSON: String get() = ReceiptTemplate.defaultFnbBill.toJsonString()
        val DEFAULT_KITCHEN_CHIT_TEMPLATE_JSON: String get() = ReceiptTemplate.defaultKitchenChit.toJsonString()

        // Stored codes, spelled as the screens and the printer compare them ("NETWORK", "58mm",
        // "WEIGHT"). HYBRID, DIGIBAY and "off" are handled nowhere else: KioskRootScreen only knows
        // "SCAN" (else browse), ScaleBarcodePreset.fromId maps unknown ids to CUSTOM, and
        // OdsOrders announces in "en" for anything but "ms".
        const val LANG_EN = "en"
        /**
         * Equals the default of defaultPayment, just as THEME_LIGHT equals themeMode's default and
         * LANG_EN equals both language and odsAnnounceLang defaults.
         */
        const val PAYMENT_CASH = "CASH"
        const val THEME_LIGHT = "LIGHT"
        const val PRINTER_TYPE_NETWORK = "NETWORK"
        const val PAPER_58MM = "58mm"
        /**
         * Equals the networkPort default.
         */
        const val NETWORK_PORT_DEFAULT = 9100
        const val KIOSK_MODE_HYBRID = "HYBRID"
        const val ODS_LANG_OFF = "off"
        const val SCALE_PRESET_DIGIBAY = "DIGIBAY"
        const val SCALE_VALUE_TYPE_WEIGHT = "WEIGHT"
    }
}

/**
 * Converts AppSettings into the POS settings JSON shape.
 * When [previous] is given, only fields that differ from it are included.
 */
fun AppSettings.toPosSettingsJson(previous: AppSettings? = null): String {
    // Only the fields listed below are written. Store details, printer, counter session, layout
    // and scale fields never appear in this object.
    val o = JSONObject()
    // With no previous snapshot every listed field is written. Otherwise only changed ones are, so
    // identical snapshots give "{}". Example: previous region "MY" and this region "SG", all else
    // equal, gives {"region":"SG"}.
    if (previous == null || this.region != previous.region) o.put("region", this.region)
    if (previous == null || this.language != previous.language) o.put("language", this.language)
    if (previous == null || this.defaultPayment != previous.defaultPayment) o.put("default_payment", this.defaultPayment)
    // taxPercent is written as a JSON number, so 6.0 appears as a number rather than a string.
    if (previous == null || this.taxPercent != previous.taxPercent) o.put("tax_percent", this.taxPercent)
    if (previous == null || this.posGridView != previous.posGridView) o.put("pos_grid_view", this.posGridView)
    // accentColor goes out as a plain Int, including the default 0.
    if (previous == null || this.accentColor != previous.accentColor) o.put("accent_color", this.accentColor)
    if (previous == null || this.myKasihEnabled != previous.myKasihEnabled) o.put("mykasih_enabled", this.myKasihEnabled)
    if (previous == null || this.customerDisplayEnabled != previous.customerDisplayEnabled) o.put("customer_display_enabled", this.customerDisplayEnabled)
    if (previous == null || this.customerDisplayMessage != previous.customerDisplayMessage) o.put("customer_display_message", this.customerDisplayMessage)
    // Sent whenever it differs, so clearing the passcode to "" is written as an empty string
    // rather than omitted.
    if (previous == null || this.adminPasscode != previous.adminPasscode) o.put("admin_passcode", this.adminPasscode)
    if (previous == null || this.reportEmail != previous.reportEmail) o.put("report_email", this.reportEmail)
    if (previous == null || this.kioskName != previous.kioskName) o.put("kiosk_name", this.kioskName)
    if (previous == null || this.kioskMode != previous.kioskMode) o.put("kiosk_mode", this.kioskMode)
    if (previous == null || this.kioskIdleTimeoutSecs != previous.kioskIdleTimeoutSecs) o.put("kiosk_idle_timeout_secs", this.kioskIdleTimeoutSecs)
    if (previous == null || this.kioskQrEnabled != previous.kioskQrEnabled) o.put("kiosk_qr_enabled", this.kioskQrEnabled)
    if (previous == null || this.kioskCashEnabled != previous.kioskCashEnabled) o.put("kiosk_cash_enabled", this.kioskCashEnabled)
    if (previous == null || this.kioskAutoPrint != previous.kioskAutoPrint) o.put("kiosk_auto_print", this.kioskAutoPrint)
    if (previous == null || this.kioskPrintOrderChit != previous.kioskPrintOrderChit) o.put("kiosk_print_order_chit", this.kioskPrintOrderChit)
    if (previous == null || this.kioskLockEnabled != previous.kioskLockEnabled) o.put("kiosk_lock_enabled", this.kioskLockEnabled)
    if (previous == null || this.odsSourcePos != previous.odsSourcePos) o.put("ods_source_pos", this.odsSourcePos)
    if (previous == null || this.odsSourceFnb != previous.odsSourceFnb) o.put("ods_source_fnb", this.odsSourceFnb)
    if (previous == null || this.odsSourceKiosk != previous.odsSourceKiosk) o.put("ods_source_kiosk", this.odsSourceKiosk)
    // Any language code is written as stored, including ODS_LANG_OFF.
    if (previous == null || this.odsAnnounceLang != previous.odsAnnounceLang) o.put("ods_announce_lang", this.odsAnnounceLang)
    if (previous == null || this.odsAnnounceRepeat != previous.odsAnnounceRepeat) o.put("ods_announce_repeat", this.odsAnnounceRepeat)
    if (previous == null || this.odsChimeEnabled != previous.odsChimeEnabled) o.put("ods_chime_enabled", this.odsChimeEnabled)
    if (previous == null || this.odsBoardTitle != previous.odsBoardTitle) o.put("ods_board_title", this.odsBoardTitle)
    if (previous == null || this.odsReadyAutoClear != previous.odsReadyAutoClear) o.put("ods_ready_auto_clear", this.odsReadyAutoClear)
    if (previous == null || this.odsReadyAutoClearMins != previous.odsReadyAutoClearMins) o.put("ods_ready_auto_clear_mins", this.odsReadyAutoClearMins)
    // Compact JSON with no whitespace, one key per changed or written field.
    return o.toString()
}

/** Converts the kitchen printer list into a JSON string. */
fun AppSettings.toFnbKitchenPrintersJson(): String = this.fnbKitchenPrinters.toJsonString()

/**
 * Converts scale barcode settings into a JSON shape.
 * When [previous] is given, only fields that differ from it are included.
 */
fun AppSettings.toBarcodeSettingsJson(previous: AppSettings? = null): String {
    // Same diff rule as toPosSettingsJson, limited to the scale-barcode group.
    val o = JSONObject()
    if (previous == null || this.scaleBarcodeEnabled != previous.scaleBarcodeEnabled) o.put("scale_barcode_enabled", this.scaleBarcodeEnabled)
    if (previous == null || this.scaleBarcodePreset != previous.scaleBarcodePreset) o.put("scale_barcode_preset", this.scaleBarcodePreset)
    // Writes the raw comma-separated prefix text, not the split scaleBarcodePrefixes list.
    if (previous == null || this.scaleBarcodePrefix != previous.scaleBarcodePrefix) o.put("scale_barcode_prefix", this.scaleBarcodePrefix)
    if (previous == null || this.scaleItemCodeStart != previous.scaleItemCodeStart) o.put("scale_item_code_start", this.scaleItemCodeStart)
    if (previous == null || this.scaleItemCodeLength != previous.scaleItemCodeLength) o.put("scale_item_code_length", this.scaleItemCodeLength)
    // Start and length positions are written independently. Changing only scaleValueStart emits
    // just that key, leaving the stored length as it was.
    if (previous == null || this.scaleValueStart != previous.scaleValueStart) o.put("scale_value_start", this.scaleValueStart)
    if (previous == null || this.scaleValueLength != previous.scaleValueLength) o.put("scale_value_length", this.scaleValueLength)
    if (previous == null || this.scaleValueType != previous.scaleValueType) o.put("scale_value_type", this.scaleValueType)
    if (previous == null || this.scaleValueDecimals != previous.scaleValueDecimals) o.put("scale_value_decimals", this.scaleValueDecimals)
    // Yields "{}" when previous is given and no scale field changed.
    return o.toString()
}

/**
 * Shallow-merges two JSON-object strings: top-level keys in `overlay` override keys in `base`.
 * An unparsable `base` is treated as empty; an unparsable `overlay` is ignored.
 */
fun mergeJsonObjects(base: String, overlay: String): String {
    // JSONObject(String) throws on text that is not a JSON object, such as "", "[]" or malformed
    // input. Any such base starts from an empty object instead.
    val merged = try { JSONObject(base) } catch (e: Exception) { JSONObject() }
    // Returning from inside the catch ends the merge early. The result is base as re-serialized,
    // or "{}" if base was unparsable too.
    val add = try { JSONObject(overlay) } catch (e: Exception) { return merged.toString() }
    // Only top-level keys of the overlay are walked. Keys absent from it keep their base values.
    val keys = add.keys()
    while (keys.hasNext()) {
        val k = keys.next()
        // put replaces the whole value, so nested objects are not merged. Example: base
        // {"a":1,"b":{"x":1}} with overlay {"b":{"y":2}} gives {"a":1,"b":{"y":2}}.
        merged.put(k, add.get(k))
    }
    // Always returns valid JSON object text, even when both inputs were unparsable.
    return merged.toString()
}
