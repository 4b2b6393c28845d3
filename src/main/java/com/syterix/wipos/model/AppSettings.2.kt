package com.syterix.wipos.model

import org.json.JSONObject

/**
 * Converts AppSettings into the POS settings JSON shape.
 * When [previous] is given, only fields that differ from it are included.
 */
fun AppSettings.toPosSettingsJson(previous: AppSettings? = null): String {
    // A field is written whenever there is no previous snapshot or its value differs by `!=`, so
    // an unchanged settings pair yields "{}" and a null previous yields every key.
    val o = JSONObject()
    if (previous == null || this.region != previous.region) o.put("region", this.region)
    if (previous == null || this.language != previous.language) o.put("language", this.language)
    if (previous == null || this.defaultPayment != previous.defaultPayment) o.put("default_payment", this.defaultPayment)
    if (previous == null || this.taxPercent != previous.taxPercent) o.put("tax_percent", this.taxPercent)
    if (previous == null || this.posGridView != previous.posGridView) o.put("pos_grid_view", this.posGridView)
    if (previous == null || this.accentColor != previous.accentColor) o.put("accent_color", this.accentColor)
    if (previous == null || this.myKasihEnabled != previous.myKasihEnabled) o.put("mykasih_enabled", this.myKasihEnabled)
    if (previous == null || this.customerDisplayEnabled != previous.customerDisplayEnabled) o.put("customer_display_enabled", this.customerDisplayEnabled)
    if (previous == null || this.customerDisplayMessage != previous.customerDisplayMessage) o.put("customer_display_message", this.customerDisplayMessage)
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
    if (previous == null || this.odsAnnounceLang != previous.odsAnnounceLang) o.put("ods_announce_lang", this.odsAnnounceLang)
    if (previous == null || this.odsAnnounceRepeat != previous.odsAnnounceRepeat) o.put("ods_announce_repeat", this.odsAnnounceRepeat)
    if (previous == null || this.odsChimeEnabled != previous.odsChimeEnabled) o.put("ods_chime_enabled", this.odsChimeEnabled)
    if (previous == null || this.odsBoardTitle != previous.odsBoardTitle) o.put("ods_board_title", this.odsBoardTitle)
    if (previous == null || this.odsReadyAutoClear != previous.odsReadyAutoClear) o.put("ods_ready_auto_clear", this.odsReadyAutoClear)
    if (previous == null || this.odsReadyAutoClearMins != previous.odsReadyAutoClearMins) o.put("ods_ready_auto_clear_mins", this.odsReadyAutoClearMins)
    return o.toString()
}

/** Converts the kitchen printer list into a JSON string. */
fun AppSettings.toFnbKitchenPrintersJson(): String = this.fnbKitchenPrinters.toJsonString()

/**
 * Converts scale barcode settings into a JSON shape.
 * When [previous] is given, only fields that differ from it are included.
 */
fun AppSettings.toBarcodeSettingsJson(previous: AppSettings? = null): String {
    // Same rule as the POS settings: an unchanged pair gives "{}", and a null previous writes all
    // nine scale keys.
    val o = JSONObject()
    if (previous == null || this.scaleBarcodeEnabled != previous.scaleBarcodeEnabled) o.put("scale_barcode_enabled", this.scaleBarcodeEnabled)
    if (previous == null || this.scaleBarcodePreset != previous.scaleBarcodePreset) o.put("scale_barcode_preset", this.scaleBarcodePreset)
    if (previous == null || this.scaleBarcodePrefix != previous.scaleBarcodePrefix) o.put("scale_barcode_prefix", this.scaleBarcodePrefix)
    if (previous == null || this.scaleItemCodeStart != previous.scaleItemCodeStart) o.put("scale_item_code_start", this.scaleItemCodeStart)
    if (previous == null || this.scaleItemCodeLength != previous.scaleItemCodeLength) o.put("scale_item_code_length", this.scaleItemCodeLength)
    if (previous == null || this.scaleValueStart != previous.scaleValueStart) o.put("scale_value_start", this.scaleValueStart)
    if (previous == null || this.scaleValueLength != previous.scaleValueLength) o.put("scale_value_length", this.scaleValueLength)
    if (previous == null || this.scaleValueType != previous.scaleValueType) o.put("scale_value_type", this.scaleValueType)
    if (previous == null || this.scaleValueDecimals != previous.scaleValueDecimals) o.put("scale_value_decimals", this.scaleValueDecimals)
    return o.toString()
}

/**
 * Shallow-merges two JSON-object strings: top-level keys in `overlay` override keys in `base`.
 * An unparsable `base` is treated as empty; an unparsable `overlay` is ignored.
 */
fun mergeJsonObjects(base: String, overlay: String): String {
    val merged = try { JSONObject(base) } catch (e: Exception) { JSONObject() }
    // A bad overlay returns the base as it parsed; if both fail to parse, the result is "{}".
    val add = try { JSONObject(overlay) } catch (e: Exception) { return merged.toString() }
    val keys = add.keys()
    while (keys.hasNext()) {
        val k = keys.next()
        // Nested objects are replaced, not merged. For example, base {"a":1,"b":{"x":1}} with
        // overlay {"b":{"y":2}} gives {"a":1,"b":{"y":2}}. An explicit JSON null in the overlay
        // comes back from get() as JSONObject.NULL and overwrites the base value instead of
        // removing it.
        merged.put(k, add.get(k))
    }
    return merged.toString()
}
