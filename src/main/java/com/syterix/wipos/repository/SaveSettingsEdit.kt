/*
 * Copies an AppSettings snapshot field by field into a mutable DataStore preferences object, one
 * key per setting. Plain values are assigned directly. The receipt, bill and kitchen-chit layouts
 * and the kitchen-printer list are first turned into strings with toJsonString. The function only
 * writes into the passed object and does not persist anything itself, so the change is saved only
 * through whatever DataStore edit supplied that object.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.toJsonString

/**
 * Every listed key is assigned unconditionally, so each one is overwritten even when the new value
 * equals the old. No key is removed, and keys not listed here keep their stored values.
 */
suspend fun saveSettingsEdit(prefs: MutablePreferences, s: AppSettings) {
    // Store identity and locale fields, copied from the snapshot unchanged.
    prefs[SettingsRepository.KEY_STORE_NAME]    = s.storeName
    prefs[SettingsRepository.KEY_STORE_ADDRESS] = s.storeAddress
    prefs[SettingsRepository.KEY_STORE_REG_NO]  = s.storeRegNo
    prefs[SettingsRepository.KEY_STORE_PHONE]   = s.storePhone
    prefs[SettingsRepository.KEY_REGION]        = s.region
    prefs[SettingsRepository.KEY_LANGUAGE]      = s.language
    prefs[SettingsRepository.KEY_RECEIPT_FOOTER] = s.receiptFooter
    prefs[SettingsRepository.KEY_DEFAULT_PAYMENT] = s.defaultPayment
    // Tax percent and display options are written with whatever value the snapshot holds, and no
    // range check happens here.
    prefs[SettingsRepository.KEY_TAX_PERCENT]         = s.taxPercent
    prefs[SettingsRepository.KEY_POS_GRID_VIEW]       = s.posGridView
    prefs[SettingsRepository.KEY_ACCENT_COLOR]        = s.accentColor
    prefs[SettingsRepository.KEY_THEME_MODE]          = s.themeMode
    prefs[SettingsRepository.KEY_MYKASIH_ENABLED]     = s.myKasihEnabled
    prefs[SettingsRepository.KEY_CUSTOMER_DISPLAY]    = s.customerDisplayEnabled
    prefs[SettingsRepository.KEY_CUSTOMER_DISPLAY_MESSAGE]       = s.customerDisplayMessage
    prefs[SettingsRepository.KEY_CUSTOMER_DISPLAY_IDLE_TIMEOUT]  = s.customerDisplayIdleTimeoutSecs
    // Printer connection and printing options, including copy count and network port, stored as
    // given.
    prefs[SettingsRepository.KEY_PRINTER_ENABLED]     = s.printerEnabled
    prefs[SettingsRepository.KEY_PRINTER_TYPE]        = s.printerType
    prefs[SettingsRepository.KEY_PRINTER_ADDRESS]     = s.printerAddress
    prefs[SettingsRepository.KEY_PRINTER_NAME]        = s.printerName
    prefs[SettingsRepository.KEY_PAPER_WIDTH]         = s.paperWidth
    prefs[SettingsRepository.KEY_AUTO_PRINT]                  = s.autoPrint
    prefs[SettingsRepository.KEY_AUTO_OPEN_DRAWER_ON_CASH]    = s.autoOpenDrawerOnCash
    prefs[SettingsRepository.KEY_RECEIPT_HEADER]      = s.receiptHeader
    prefs[SettingsRepository.KEY_PRINT_COPIES]        = s.printCopies
    prefs[SettingsRepository.KEY_NETWORK_PORT]           = s.networkPort
    // Counter open state, opening time, opening cash and session id are part of the snapshot.
    // Saving settings therefore also overwrites the current counter session fields with the
    // snapshot's values.
    prefs[SettingsRepository.KEY_COUNTER_IS_OPEN]       = s.counterIsOpen
    prefs[SettingsRepository.KEY_COUNTER_OPENED_AT]     = s.counterOpenedAt
    prefs[SettingsRepository.KEY_COUNTER_OPENING_CASH]  = s.counterOpeningCash
    prefs[SettingsRepository.KEY_CURRENT_SESSION_ID]    = s.currentSessionId
    prefs[SettingsRepository.KEY_REPORT_EMAIL]           = s.reportEmail
    prefs[SettingsRepository.KEY_CASHIER_NAME]           = s.cashierName
    prefs[SettingsRepository.KEY_ADMIN_PASSCODE]         = s.adminPasscode
    // Kiosk behaviour flags and idle timeout, each stored under its own key.
    prefs[SettingsRepository.KEY_KIOSK_NAME]             = s.kioskName
    prefs[SettingsRepository.KEY_KIOSK_MODE]             = s.kioskMode
    prefs[SettingsRepository.KEY_KIOSK_IDLE_TIMEOUT]     = s.kioskIdleTimeoutSecs
    prefs[SettingsRepository.KEY_KIOSK_QR_ENABLED]       = s.kioskQrEnabled
    prefs[SettingsRepository.KEY_KIOSK_CASH_ENABLED]     = s.kioskCashEnabled
    prefs[SettingsRepository.KEY_KIOSK_AUTO_PRINT]       = s.kioskAutoPrint
    prefs[SettingsRepository.KEY_KIOSK_PRINT_ORDER_CHIT] = s.kioskPrintOrderChit
    prefs[SettingsRepository.KEY_KIOSK_LOCK_ENABLED]     = s.kioskLockEnabled
    prefs[SettingsRepository.KEY_FNB_DEFAULT_VIEW]       = s.fnbDefaultView
    // Settings with the ods prefix: enabled sources, announcement language and repeat, chime,
    // board title and ready auto-clear with its minutes.
    prefs[SettingsRepository.KEY_ODS_SOURCE_POS]        = s.odsSourcePos
    prefs[SettingsRepository.KEY_ODS_SOURCE_FNB]        = s.odsSourceFnb
    prefs[SettingsRepository.KEY_ODS_SOURCE_KIOSK]      = s.odsSourceKiosk
    prefs[SettingsRepository.KEY_ODS_ANNOUNCE_LANG]     = s.odsAnnounceLang
    prefs[SettingsRepository.KEY_ODS_ANNOUNCE_REPEAT]   = s.odsAnnounceRepeat
    prefs[SettingsRepository.KEY_ODS_CHIME_ENABLED]     = s.odsChimeEnabled
    prefs[SettingsRepository.KEY_ODS_BOARD_TITLE]       = s.odsBoardTitle
    prefs[SettingsRepository.KEY_ODS_READY_AUTO_CLEAR]      = s.odsReadyAutoClear
    prefs[SettingsRepository.KEY_ODS_READY_AUTO_CLEAR_MINS] = s.odsReadyAutoClearMins
    // These four structured values are stored as the strings toJsonString returns, since each is
    // kept under a single preferences key rather than being split into separate fields.
    prefs[SettingsRepository.KEY_RECEIPT_LAYOUT_JSON] = s.receiptLayout.toJsonString()
    prefs[SettingsRepository.KEY_FNB_BILL_LAYOUT_JSON] = s.fnbBillLayout.toJsonString()
    prefs[SettingsRepository.KEY_KITCHEN_CHIT_LAYOUT_JSON] = s.kitchenChitLayout.toJsonString()
    prefs[SettingsRepository.KEY_FNB_KITCHEN_PRINTERS_JSON] = s.fnbKitchenPrinters.toJsonString()
    // Scale barcode options: enable flag, preset, prefix, start and length for the item code and
    // the value, plus the value type and decimals.
    prefs[SettingsRepository.KEY_SCALE_BARCODE_ENABLED] = s.scaleBarcodeEnabled
    prefs[SettingsRepository.KEY_SCALE_BARCODE_PRESET] = s.scaleBarcodePreset
    prefs[SettingsRepository.KEY_SCALE_BARCODE_PREFIX] = s.scaleBarcodePrefix
    prefs[SettingsRepository.KEY_SCALE_ITEM_CODE_START] = s.scaleItemCodeStart
    prefs[SettingsRepository.KEY_SCALE_ITEM_CODE_LENGTH] = s.scaleItemCodeLength
    prefs[SettingsRepository.KEY_SCALE_VALUE_START] = s.scaleValueStart
    prefs[SettingsRepository.KEY_SCALE_VALUE_LENGTH] = s.scaleValueLength
    prefs[SettingsRepository.KEY_SCALE_VALUE_TYPE] = s.scaleValueType
    prefs[SettingsRepository.KEY_SCALE_VALUE_DECIMALS] = s.scaleValueDecimals
}
