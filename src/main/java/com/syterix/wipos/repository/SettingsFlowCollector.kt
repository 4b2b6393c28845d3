/*
 * Converts each Preferences snapshot into an AppSettings and forwards it to a downstream
 * collector. Each setting is read by its SettingsRepository key with a literal default, so a store
 * with none of these keys still yields a complete AppSettings. The three document layouts are
 * parsed from their own JSON keys. Each gets a fallback migrated from the older template JSON. The
 * kitchen printer list falls back to the single legacy printer keys. No state is kept between
 * snapshots; SettingsMappedFlow creates one instance per collection and feeds it the upstream
 * values one at a time.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.Preferences

import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.KitchenPrinter
import com.syterix.wipos.model.ReceiptTemplate
import com.syterix.wipos.model.toKitchenPrinterList
import com.syterix.wipos.receipt.DocumentKind
import com.syterix.wipos.receipt.LegacyLayoutMigration
import com.syterix.wipos.receipt.ReceiptLayout

import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapter between a Preferences flow and an AppSettings collector; each upstream value handled
 * here leads to at most one downstream emission.
 */
class SettingsFlowCollector(
    private val downstream: FlowCollector<AppSettings>,
    private val repository: SettingsRepository
) : FlowCollector<Preferences> {
    /**
     * Runs once per upstream snapshot and suspends until the downstream collector has handled the
     * result, so a slow consumer delays the handling of the next snapshot.
     */
    override suspend fun emit(value: Preferences) {
        val prefs = value
        // Each field reads its key and uses the literal after ?: when the key is absent, e.g. an
        // unset store gives storeName "WiPOS", region "MY", networkPort 9100 and printCopies 1.
        // For each layout, the legacy template JSON is parsed with the matching ReceiptTemplate
        // default as its fallback and converted by LegacyLayoutMigration for its DocumentKind. The
        // result is passed to ReceiptLayout.fromJsonString as the second argument, next to the
        // newer layout JSON. Kotlin evaluates that argument on every snapshot, even when layout
        // JSON is stored.
        val store = AppSettings(
            storeName = prefs[SettingsRepository.KEY_STORE_NAME] ?: "WiPOS",
            storeAddress = prefs[SettingsRepository.KEY_STORE_ADDRESS] ?: "",
            storeRegNo = prefs[SettingsRepository.KEY_STORE_REG_NO] ?: "",
            storePhone = prefs[SettingsRepository.KEY_STORE_PHONE] ?: "",
            region = prefs[SettingsRepository.KEY_REGION] ?: "MY",
            language = prefs[SettingsRepository.KEY_LANGUAGE] ?: "en",
            receiptFooter = prefs[SettingsRepository.KEY_RECEIPT_FOOTER] ?: "Thank you for your purchase!",
            defaultPayment = prefs[SettingsRepository.KEY_DEFAULT_PAYMENT] ?: "CASH",
            taxPercent = prefs[SettingsRepository.KEY_TAX_PERCENT] ?: 0.0,
            posGridView = prefs[SettingsRepository.KEY_POS_GRID_VIEW] ?: true,
            accentColor = prefs[SettingsRepository.KEY_ACCENT_COLOR] ?: 0,
            themeMode = prefs[SettingsRepository.KEY_THEME_MODE] ?: "LIGHT",
            myKasihEnabled = prefs[SettingsRepository.KEY_MYKASIH_ENABLED] ?: false,
            customerDisplayEnabled = prefs[SettingsRepository.KEY_CUSTOMER_DISPLAY] ?: false,
            customerDisplayMessage = prefs[SettingsRepository.KEY_CUSTOMER_DISPLAY_MESSAGE] ?: "Welcome",
            customerDisplayIdleTimeoutSecs = prefs[SettingsRepository.KEY_CUSTOMER_DISPLAY_IDLE_TIMEOUT] ?: 30,
            printerEnabled = prefs[SettingsRepository.KEY_PRINTER_ENABLED] ?: false,
            printerType = prefs[SettingsRepository.KEY_PRINTER_TYPE] ?: "BLUETOOTH",
            printerAddress = prefs[SettingsRepository.KEY_PRINTER_ADDRESS] ?: "",
            printerName = prefs[SettingsRepository.KEY_PRINTER_NAME] ?: "",
            paperWidth = prefs[SettingsRepository.KEY_PAPER_WIDTH] ?: "80mm",
            autoPrint = prefs[SettingsRepository.KEY_AUTO_PRINT] ?: false,
            receiptHeader = prefs[SettingsRepository.KEY_RECEIPT_HEADER] ?: "",
            printCopies = prefs[SettingsRepository.KEY_PRINT_COPIES] ?: 1,
            networkPort = prefs[SettingsRepository.KEY_NETWORK_PORT] ?: 9100,
            autoOpenDrawerOnCash = prefs[SettingsRepository.KEY_AUTO_OPEN_DRAWER_ON_CASH] ?: false,
            counterIsOpen = prefs[SettingsRepository.KEY_COUNTER_IS_OPEN] ?: false,
            counterOpenedAt = prefs[SettingsRepository.KEY_COUNTER_OPENED_AT] ?: 0L,
            counterOpeningCash = prefs[SettingsRepository.KEY_COUNTER_OPENING_CASH] ?: 0.0,
            currentSessionId = prefs[SettingsRepository.KEY_CURRENT_SESSION_ID] ?: 0L,
            reportEmail = prefs[SettingsRepository.KEY_REPORT_EMAIL] ?: "",
            cashierName = prefs[SettingsRepository.KEY_CASHIER_NAME] ?: "",
            adminPasscode = prefs[SettingsRepository.KEY_ADMIN_PASSCODE] ?: "",
            kioskName = prefs[SettingsRepository.KEY_KIOSK_NAME] ?: "KIOSK-1",
            kioskMode = prefs[SettingsRepository.KEY_KIOSK_MODE] ?: "BROWSE",
            kioskIdleTimeoutSecs = prefs[SettingsRepository.KEY_KIOSK_IDLE_TIMEOUT] ?: 60,
            kioskQrEnabled = prefs[SettingsRepository.KEY_KIOSK_QR_ENABLED] ?: true,
            kioskCashEnabled = prefs[SettingsRepository.KEY_KIOSK_CASH_ENABLED] ?: true,
            kioskAutoPrint = prefs[SettingsRepository.KEY_KIOSK_AUTO_PRINT] ?: false,
            kioskPrintOrderChit = prefs[SettingsRepository.KEY_KIOSK_PRINT_ORDER_CHIT] ?: false,
            kioskLockEnabled = prefs[SettingsRepository.KEY_KIOSK_LOCK_ENABLED] ?: false,
            fnbDefaultView = prefs[SettingsRepository.KEY_FNB_DEFAULT_VIEW] ?: false,
            odsSourcePos = prefs[SettingsRepository.KEY_ODS_SOURCE_POS] ?: true,
            odsSourceFnb = prefs[SettingsRepository.KEY_ODS_SOURCE_FNB] ?: true,
            odsSourceKiosk = prefs[SettingsRepository.KEY_ODS_SOURCE_KIOSK] ?: true,
            odsAnnounceLang = prefs[SettingsRepository.KEY_ODS_ANNOUNCE_LANG] ?: "en",
            odsAnnounceRepeat = prefs[SettingsRepository.KEY_ODS_ANNOUNCE_REPEAT] ?: 1,
            odsChimeEnabled = prefs[SettingsRepository.KEY_ODS_CHIME_ENABLED] ?: true,
            odsBoardTitle = prefs[SettingsRepository.KEY_ODS_BOARD_TITLE] ?: "",
            odsReadyAutoClear = prefs[SettingsRepository.KEY_ODS_READY_AUTO_CLEAR] ?: true,
            odsReadyAutoClearMins = prefs[SettingsRepository.KEY_ODS_READY_AUTO_CLEAR_MINS] ?: 1,
            receiptLayout = ReceiptLayout.fromJsonString(
                prefs[SettingsRepository.KEY_RECEIPT_LAYOUT_JSON] ?: "",
                LegacyLayoutMigration.convert(
                    ReceiptTemplate.fromJsonString(prefs[SettingsRepository.KEY_RECEIPT_TEMPLATE_JSON] ?: "", ReceiptTemplate.defaultReceipt).blocks,
                    DocumentKind.RECEIPT
                )
            ),
            fnbBillLayout = ReceiptLayout.fromJsonString(
                prefs[SettingsRepository.KEY_FNB_BILL_LAYOUT_JSON] ?: "",
                LegacyLayoutMigration.convert(
                    ReceiptTemplate.fromJsonString(prefs[SettingsRepository.KEY_FNB_BILL_TEMPLATE_JSON] ?: "", ReceiptTemplate.defaultFnbBill).blocks,
                    DocumentKind.FNB_BILL
                )
            ),
            kitchenChitLayout = ReceiptLayout.fromJsonString(
                prefs[SettingsRepository.KEY_KITCHEN_CHIT_LAYOUT_JSON] ?: "",
                LegacyLayoutMigration.convert(
                    ReceiptTemplate.fromJsonString(prefs[SettingsRepository.KEY_KITCHEN_CHIT_TEMPLATE_JSON] ?: "", ReceiptTemplate.defaultKitchenChit).blocks,
                    DocumentKind.KITCHEN_CHIT
                )
            ),
            scaleBarcodeEnabled = prefs[SettingsRepository.KEY_SCALE_BARCODE_ENABLED] ?: false,
            scaleBarcodePreset = prefs[SettingsRepository.KEY_SCALE_BARCODE_PRESET] ?: "CUSTOM",
            scaleBarcodePrefix = prefs[SettingsRepository.KEY_SCALE_BARCODE_PREFIX] ?: "02",
            scaleItemCodeStart = prefs[SettingsRepository.KEY_SCALE_ITEM_CODE_START] ?: 2,
            scaleItemCodeLength = prefs[SettingsRepository.KEY_SCALE_ITEM_CODE_LENGTH] ?: 5,
            scaleValueStart = prefs[SettingsRepository.KEY_SCALE_VALUE_START] ?: 7,
            scaleValueLength = prefs[SettingsRepository.KEY_SCALE_VALUE_LENGTH] ?: 5,
            scaleValueType = prefs[SettingsRepository.KEY_SCALE_VALUE_TYPE] ?: "PRICE",
            scaleValueDecimals = prefs[SettingsRepository.KEY_SCALE_VALUE_DECIMALS] ?: 2,
            // Without a stored printer list, fall back to the single legacy kitchen printer settings
            fnbKitchenPrinters = prefs[SettingsRepository.KEY_FNB_KITCHEN_PRINTERS_JSON]?.toKitchenPrinterList()
                ?: (if (prefs[SettingsRepository.KEY_FNB_KITCHEN_PRINTER_ENABLED] ?: false) {
                    // This branch is reached only when the printer-list chain yields null, as it
                    // does when that key is absent, and the legacy enabled flag is true; a missing
                    // flag counts as false.
                    val addr = prefs[SettingsRepository.KEY_FNB_KITCHEN_PRINTER_ADDRESS] ?: ""
                    // A blank or whitespace-only address yields no printer; otherwise one
                    // KitchenPrinter is built, e.g. a blank name, an unset type and a non-blank
                    // address give name "Kitchen" and type "BLUETOOTH" with that address.
                    if (addr.isBlank()) emptyList()
                    else listOf(KitchenPrinter(
                        name = (prefs[SettingsRepository.KEY_FNB_KITCHEN_PRINTER_NAME] ?: "").ifBlank { "Kitchen" },
                        type = prefs[SettingsRepository.KEY_FNB_KITCHEN_PRINTER_TYPE] ?: "BLUETOOTH",
                        address = addr
                    ))
                } else emptyList())
        )
        // If building the settings threw, this line is not reached, so nothing is emitted for that
        // snapshot and the exception propagates out of the upstream collection.
        downstream.emit(store)
    }
}
