package com.syterix.wipos.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.syterix.wipos.model.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// DataStore abstraction via extension property

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * DataStore-backed app settings.
 *
 * Reads are suspending or flow-based. Missing preference entries fall back to
 * default values.
 */
class SettingsRepository(private val context: Context) {

    // ---------------------------------------------------------------- keys

    companion object {
        /**
         * The string given to each key is the name stored on disk. Renaming one leaves the old
         * entry unread, and the reader falls back to its default as if the setting had never been
         * saved.
         */
        private val KEY_STORE_NAME = stringPreferencesKey("store_name")
        private val KEY_STORE_ADDRESS = stringPreferencesKey("store_address")
        private val KEY_STORE_REG_NO = stringPreferencesKey("store_reg_no")
        private val KEY_STORE_PHONE = stringPreferencesKey("store_phone")
        private val KEY_REGION = stringPreferencesKey("region")
        private val KEY_LANGUAGE = stringPreferencesKey("language")
        private val KEY_RECEIPT_FOOTER = stringPreferencesKey("receipt_footer")
        private val KEY_DEFAULT_PAYMENT = stringPreferencesKey("default_payment")
        private val KEY_TAX_PERCENT = doublePreferencesKey("tax_percent")
        private val KEY_POS_GRID_VIEW = booleanPreferencesKey("pos_grid_view")
        /**
         * Stored as a signed Int. Colours with the top bit set, such as the cloud fallback in
         * applyCloudPosSettings, are kept as negative values.
         */
        private val KEY_ACCENT_COLOR = intPreferencesKey("accent_color")
        private val KEY_THEME_MODE = stringPreferencesKey("theme_mode")

        // ---------------------------------------------------------------- printer keys

        private val KEY_PRINTER_ENABLED = booleanPreferencesKey("printer_enabled")
        private val KEY_PRINTER_TYPE = stringPreferencesKey("printer_type")
        private val KEY_PRINTER_ADDRESS = stringPreferencesKey("printer_address")
        private val KEY_PRINTER_NAME = stringPreferencesKey("printer_name")
        /**
         * Paper width is kept as a string, not a number. The cloud sync path falls back to "58"
         * when the value cannot be read.
         */
        private val KEY_PAPER_WIDTH = stringPreferencesKey("paper_width")
        private val KEY_AUTO_PRINT = booleanPreferencesKey("auto_print")

        // ---------------------------------------------------------------- auto-open drawer

        /** Auto-open the cash drawer on CASH payment (default true). Set to false to suppress it. */
        private val KEY_AUTO_OPEN_DRAWER_ON_CASH = booleanPreferencesKey("auto_open_drawer_on_cash")

        // ---------------------------------------------------------------- receipt settings

        /** Header text shown at the top of printed receipts. */
        private val KEY_RECEIPT_HEADER = stringPreferencesKey("receipt_header")

        /** Number of copies to print per receipt. Defaults to 1. */
        private val KEY_PRINT_COPIES = intPreferencesKey("print_copies")

        // ---------------------------------------------------------------- network printer

        /** Network printer port (IP is stored in KEY_PRINTER_ADDRESS). */
        private val KEY_NETWORK_PORT = intPreferencesKey("network_port")

        // ---------------------------------------------------------------- counter / session keys

        /** Boolean: true once the current shift's opening balance has been set. */
        private val KEY_COUNTER_IS_OPEN = booleanPreferencesKey("counter_is_open")

        /** Long epoch-ms of when the current shift was opened. */
        private val KEY_COUNTER_OPENED_AT = longPreferencesKey("counter_opened_at")

        /** Double opening cash balance for the current shift. */
        private val KEY_COUNTER_OPENING_CASH = doublePreferencesKey("counter_opening_cash")

        /** Id of the current counter session. */
        private val KEY_CURRENT_SESSION_ID = longPreferencesKey("current_session_id")

        // ---------------------------------------------------------------- report email

        /** Email address that receives reports. */
        private val KEY_REPORT_EMAIL = stringPreferencesKey("report_email")

        // ---------------------------------------------------------------- MyKasih

        /** Boolean: whether MyKasih payment methods are available in the POS. */
        private val KEY_MYKASIH_ENABLED = booleanPreferencesKey("mykasih_enabled")

        // ---------------------------------------------------------------- incremental sync

        /** Timestamp of the most recent product sync. */
        private val KEY_LAST_PRODUCT_SYNC = longPreferencesKey("last_product_sync")

        /** Epoch-ms of the last auto stock poll. Defaults to 0 (= never). */
        private val KEY_LAST_STOCK_POLL = longPreferencesKey("last_stock_poll")

        // ---------------------------------------------------------------- settings dirty

        /** Tracks whether local settings have unsynced changes. */
        private val KEY_SETTINGS_DIRTY = booleanPreferencesKey("settings_dirty")

        private val KEY_PENDING_RECEIPT_TOKEN = stringPreferencesKey("pending_receipt_token")

        /** Consecutive cloud-sync push failures since the last successful sync. */
        private val KEY_SYNC_FAILURE_STREAK = intPreferencesKey("sync_failure_streak")
        /** Epoch-ms of the FIRST push failure in the current streak. */
        private val KEY_SYNC_FIRST_FAILED_AT = longPreferencesKey("sync_first_failed_at")
        /** True once the auto "sync failed" report was sent for this streak. Reset on success. */
        private val KEY_SYNC_AUTO_REPORT_SENT = booleanPreferencesKey("sync_auto_report_sent")

        // ---------------------------------------------------------------- customer display

        private val KEY_CUSTOMER_DISPLAY = booleanPreferencesKey("customer_display_enabled")
        private val KEY_CUSTOMER_DISPLAY_MESSAGE = stringPreferencesKey("customer_display_message")
        private val KEY_CUSTOMER_DISPLAY_IDLE_TIMEOUT = intPreferencesKey("customer_display_idle_timeout_secs")

        // ---------------------------------------------------------------- cloud sync fields

        private val KEY_CASHIER_NAME = stringPreferencesKey("cashier_name")
        private val KEY_ADMIN_PASSCODE = stringPreferencesKey("admin_passcode")

        // ---------------------------------------------------------------- self-service kiosk

        private val KEY_KIOSK_NAME = stringPreferencesKey("kiosk_name")
        private val KEY_KIOSK_MODE = stringPreferencesKey("kiosk_mode")
        private val KEY_KIOSK_IDLE_TIMEOUT = intPreferencesKey("kiosk_idle_timeout_secs")
        private val KEY_KIOSK_QR_ENABLED = booleanPreferencesKey("kiosk_qr_enabled")
        private val KEY_KIOSK_CASH_ENABLED = booleanPreferencesKey("kiosk_cash_enabled")
        private val KEY_KIOSK_AUTO_PRINT = booleanPreferencesKey("kiosk_auto_print")
        private val KEY_KIOSK_PRINT_ORDER_CHIT = booleanPreferencesKey("kiosk_print_order_chit")
        private val KEY_KIOSK_LOCK_ENABLED = booleanPreferencesKey("kiosk_lock_enabled")

        // ---------------------------------------------------------------- FnB

        /** Boolean: true = open the F&B POS by default. */
        private val KEY_FNB_DEFAULT_VIEW = booleanPreferencesKey("fnb_default_view")

        // ---------------------------------------------------------------- order display board

        private val KEY_ODS_SOURCE_POS = booleanPreferencesKey("ods_source_pos")
        private val KEY_ODS_SOURCE_FNB = booleanPreferencesKey("ods_source_fnb")
        private val KEY_ODS_SOURCE_KIOSK = booleanPreferencesKey("ods_source_kiosk")
        private val KEY_ODS_ANNOUNCE_LANG = stringPreferencesKey("ods_announce_lang")
        private val KEY_ODS_ANNOUNCE_REPEAT = intPreferencesKey("ods_announce_repeat")
        private val KEY_ODS_CHIME_ENABLED = booleanPreferencesKey("ods_chime_enabled")
        private val KEY_ODS_BOARD_TITLE = stringPreferencesKey("ods_board_title")
        private val KEY_ODS_READY_AUTO_CLEAR = booleanPreferencesKey("ods_ready_auto_clear")
        private val KEY_ODS_READY_AUTO_CLEAR_MINS = intPreferencesKey("ods_ready_auto_clear_mins")

        // configurable receipt templates

        /** Template for customer POS receipt. */
        private val KEY_RECEIPT_TEMPLATE_JSON = stringPreferencesKey("receipt_template_json")
        /** Template for FnB bill. */
        private val KEY_FNB_BILL_TEMPLATE_JSON = stringPreferencesKey("fnb_bill_template_json")
        /** Template for kitchen chit. */
        private val KEY_KITCHEN_CHIT_TEMPLATE_JSON = stringPreferencesKey("kitchen_chit_template_json")

        // structured receipt layouts

        /** JSON blob for customer POS receipt layout. */
        private val KEY_RECEIPT_LAYOUT_JSON = stringPreferencesKey("receipt_layout_json")
        /** JSON blob for FnB bill layout. */
        private val KEY_FNB_BILL_LAYOUT_JSON = stringPreferencesKey("fnb_bill_layout_json")
        /** JSON blob for kitchen chit layout. */
        private val KEY_KITCHEN_CHIT_LAYOUT_JSON = stringPreferencesKey("kitchen_chit_layout_json")
        /** JSON array of kitchen printer destinations. */
        private val KEY_FNB_KITCHEN_PRINTERS_JSON = stringPreferencesKey("fnb_kitchen_printers_json")

        // ---------------------------------------------------------------- barcode scale parse rules

        private val KEY_SCALE_BARCODE_ENABLED = booleanPreferencesKey("scale_barcode_enabled")
        private val KEY_SCALE_BARCODE_PRESET = stringPreferencesKey("scale_barcode_preset")
        private val KEY_SCALE_BARCODE_PREFIX = stringPreferencesKey("scale_barcode_prefix")
        private val KEY_SCALE_ITEM_CODE_START = intPreferencesKey("scale_item_code_start")
        private val KEY_SCALE_ITEM_CODE_LENGTH = intPreferencesKey("scale_item_code_length")
        private val KEY_SCALE_VALUE_START = intPreferencesKey("scale_value_start")
        private val KEY_SCALE_VALUE_LENGTH = intPreferencesKey("scale_value_length")
        private val KEY_SCALE_VALUE_TYPE = stringPreferencesKey("scale_value_type")
        private val KEY_SCALE_VALUE_DECIMALS = intPreferencesKey("scale_value_decimals")

        // FnB kitchen printer (separate from customer receipt printer)

        private val KEY_FNB_KITCHEN_PRINTER_ENABLED = booleanPreferencesKey("fnb_kitchen_printer_enabled")
        private val KEY_FNB_KITCHEN_PRINTER_TYPE = stringPreferencesKey("fnb_kitchen_printer_type")
        private val KEY_FNB_KITCHEN_PRINTER_ADDRESS = stringPreferencesKey("fnb_kitchen_printer_address")
        private val KEY_FNB_KITCHEN_PRINTER_NAME = stringPreferencesKey("fnb_kitchen_printer_name")
    }

    // ---------------------------------------------------------------- reads

    /** Flow of current app settings with defaults applied. */
    val settingsFlow: Flow<AppSettings> = context.dataStore.data.map { prefs ->
        AppSettings(
            storeName = prefs[KEY_STORE_NAME] ?: AppSettings.DEFAULT_STORE_NAME,
            storeAddress = prefs[KEY_STORE_ADDRESS] ?: AppSettings.DEFAULT_STORE_ADDRESS,
            storeRegNo = prefs[KEY_STORE_REG_NO] ?: AppSettings.DEFAULT_STORE_REG_NO,
            storePhone = prefs[KEY_STORE_PHONE] ?: AppSettings.DEFAULT_STORE_PHONE,
            region = prefs[KEY_REGION] ?: AppSettings.DEFAULT_REGION,
            language = prefs[KEY_LANGUAGE] ?: AppSettings.LANG_EN,
            receiptFooter = prefs[KEY_RECEIPT_FOOTER] ?: AppSettings.DEFAULT_FOOTER,
            defaultPayment = prefs[KEY_DEFAULT_PAYMENT] ?: AppSettings.PAYMENT_CASH,
            taxPercent = prefs[KEY_TAX_PERCENT] ?: 0.0,
            posGridView = prefs[KEY_POS_GRID_VIEW] ?: true,
            accentColorInt = prefs[KEY_ACCENT_COLOR] ?: AppSettings.DEFAULT_THEME_COLOR,
            themeMode = prefs[KEY_THEME_MODE] ?: AppSettings.THEME_LIGHT,
            // Printer
            printerEnabled = prefs[KEY_PRINTER_ENABLED] ?: false,
            printerType = prefs[KEY_PRINTER_TYPE] ?: AppSettings.PRINTER_TYPE_NETWORK,
            printerAddress = prefs[KEY_PRINTER_ADDRESS] ?: "",
            printerName = prefs[KEY_PRINTER_NAME] ?: "",
            paperWidth = prefs[KEY_PAPER_WIDTH] ?: AppSettings.PAPER_58MM,
            autoPrint = prefs[KEY_AUTO_PRINT] ?: false,
            autoOpenDrawerOnCash = prefs[KEY_AUTO_OPEN_DRAWER_ON_CASH] ?: true,
            // Receipt settings
            receiptHeader = prefs[KEY_RECEIPT_HEADER] ?: AppSettings.DEFAULT_RECEIPT_HEADER,
            printCopies = prefs[KEY_PRINT_COPIES] ?: 1,
            networkPort = prefs[KEY_NETWORK_PORT] ?: AppSettings.NETWORK_PORT_DEFAULT,
            // MyKasih
            mykasihEnabled = prefs[KEY_MYKASIH_ENABLED] ?: false,
            // Customer display
            customerDisplayEnabled = prefs[KEY_CUSTOMER_DISPLAY] ?: true,
            customerDisplayMessage = prefs[KEY_CUSTOMER_DISPLAY_MESSAGE]
                ?: AppSettings.DEFAULT_DISPLAY_MESSAGE,
            customerDisplayIdleTimeoutSecs =
                prefs[KEY_CUSTOMER_DISPLAY_IDLE_TIMEOUT]
                    ?: AppSettings.DEFAULT_DISPLAY_IDLE_TIMEOUT,
            // Cloud sync
            cashierName = prefs[KEY_CASHIER_NAME] ?: AppSettings.DEFAULT_CASHIER_NAME,
            // Self-service kiosk
            kioskName = prefs[KEY_KIOSK_NAME] ?: AppSettings.DEFAULT_KIOSK_NAME,
            kioskMode = prefs[KEY_KIOSK_MODE] ?: AppSettings.KIOSK_MODE_HYBRID,
            kioskIdleTimeoutSecs =
                prefs[KEY_KIOSK_IDLE_TIMEOUT] ?: AppSettings.DEFAULT_KIOSK_IDLE_TIMEOUT,
            kioskQrEnabled = prefs[KEY_KIOSK_QR_ENABLED] ?: true,
            kioskCashEnabled = prefs[KEY_KIOSK_CASH_ENABLED] ?: false,
            kioskAutoPrint = prefs[KEY_KIOSK_AUTO_PRINT] ?: false,
            kioskPrintOrderChit = prefs[KEY_KIOSK_PRINT_ORDER_CHIT] ?: false,
            kioskLockEnabled = prefs[KEY_KIOSK_LOCK_ENABLED] ?: false,
            // FnB
            fnbDefaultView = prefs[KEY_FNB_DEFAULT_VIEW] ?: false,
            // order display
            odsSourcePos = prefs[KEY_ODS_SOURCE_POS] ?: true,
            odsSourceFnb = prefs[KEY_ODS_SOURCE_FNB] ?: true,
            odsSourceKiosk = prefs[KEY_ODS_SOURCE_KIOSK] ?: true,
            odsAnnounceLang = prefs[KEY_ODS_ANNOUNCE_LANG] ?: AppSettings.ODS_LANG_OFF,
            odsAnnounceRepeat = prefs[KEY_ODS_ANNOUNCE_REPEAT] ?: 1,
            odsChimeEnabled = prefs[KEY_ODS_CHIME_ENABLED] ?: true,
            odsBoardTitle = prefs[KEY_ODS_BOARD_TITLE] ?: AppSettings.DEFAULT_ODS_BOARD_TITLE,
            odsReadyAutoClear = prefs[KEY_ODS_READY_AUTO_CLEAR] ?: false,
            odsReadyAutoClearMins = prefs[KEY_ODS_READY_AUTO_CLEAR_MINS] ?: 5,
            // Receipt templates
            receiptTemplateJson = prefs[KEY_RECEIPT_TEMPLATE_JSON]
                ?: AppSettings.DEFAULT_RECEIPT_TEMPLATE_JSON,
            fnbBillTemplateJson = prefs[KEY_FNB_BILL_TEMPLATE_JSON]
                ?: AppSettings.DEFAULT_FNB_BILL_TEMPLATE_JSON,
            kitchenChitTemplateJson = prefs[KEY_KITCHEN_CHIT_TEMPLATE_JSON]
                ?: AppSettings.DEFAULT_KITCHEN_CHIT_TEMPLATE_JSON,
            // Structured receipt layouts
            receiptLayoutJson = prefs[KEY_RECEIPT_LAYOUT_JSON]
                ?: AppSettings.DEFAULT_RECEIPT_LAYOUT_JSON,
            fnbBillLayoutJson = prefs[KEY_FNB_BILL_LAYOUT_JSON]
                ?: AppSettings.DEFAULT_FNB_BILL_LAYOUT_JSON,
            kitchenChitLayoutJson = prefs[KEY_KITCHEN_CHIT_LAYOUT_JSON]
                ?: AppSettings.DEFAULT_KITCHEN_CHIT_LAYOUT_JSON,
            fnbKitchenPrintersJson = prefs[KEY_FNB_KITCHEN_PRINTERS_JSON] ?: "[]",
            // Barcode scale
            scaleBarcodeEnabled = prefs[KEY_SCALE_BARCODE_ENABLED] ?: true,
            scaleBarcodePreset = prefs[KEY_SCALE_BARCODE_PRESET]
                ?: AppSettings.SCALE_PRESET_DIGIBAY,
            scaleBarcodePrefix = prefs[KEY_SCALE_BARCODE_PREFIX] ?: "",
            scaleItemCodeStart = prefs[KEY_SCALE_ITEM_CODE_START] ?: 1,
            scaleItemCodeLength = prefs[KEY_SCALE_ITEM_CODE_LENGTH] ?: 5,
            scaleValueStart = prefs[KEY_SCALE_VALUE_START] ?: 7,
            scaleValueLength = prefs[KEY_SCALE_VALUE_LENGTH] ?: 5,
            scaleValueType = prefs[KEY_SCALE_VALUE_TYPE]
                ?: AppSettings.SCALE_VALUE_TYPE_WEIGHT,
            scaleValueDecimals = prefs[KEY_SCALE_VALUE_DECIMALS] ?: 2,
            // FnB kitchen printer
            fnbKitchenPrinterEnabled = prefs[KEY_FNB_KITCHEN_PRINTER_ENABLED] ?: false,
            fnbKitchenPrinterType = prefs[KEY_FNB_KITCHEN_PRINTER_TYPE]
                ?: AppSettings.PRINTER_TYPE_NETWORK,
            fnbKitchenPrinterAddress = prefs[KEY_FNB_KITCHEN_PRINTER_ADDRESS] ?: "",
            fnbKitchenPrinterName = prefs[KEY_FNB_KITCHEN_PRINTER_NAME] ?: ""
        )
    }

    /** Returns current settings as a one-shot value. */
    suspend fun getSettings(): AppSettings = settingsFlow.first()

    // ---------------------------------------------------------------- writes

    suspend fun save(s: AppSettings) {
        // Every field is written inside one edit, so settingsFlow never emits a half-saved
        // AppSettings, and a failed write keeps none of this call's values. Keys not assigned in
        // this block keep whatever value they already had.
        context.dataStore.edit { prefs ->
            prefs[KEY_STORE_NAME] = s.storeName
            prefs[KEY_STORE_ADDRESS] = s.storeAddress
            prefs[KEY_STORE_REG_NO] = s.storeRegNo
            prefs[KEY_STORE_PHONE] = s.storePhone
            prefs[KEY_REGION] = s.region
            prefs[KEY_LANGUAGE] = s.language
            prefs[KEY_RECEIPT_FOOTER] = s.receiptFooter
            prefs[KEY_DEFAULT_PAYMENT] = s.defaultPayment
            prefs[KEY_TAX_PERCENT] = s.taxPercent
            prefs[KEY_POS_GRID_VIEW] = s.posGridView
            prefs[KEY_ACCENT_COLOR] = s.accentColorInt
            prefs[KEY_THEME_MODE] = s.themeMode
            // Printer
            prefs[KEY_PRINTER_ENABLED] = s.printerEnabled
            prefs[KEY_PRINTER_TYPE] = s.printerType
            prefs[KEY_PRINTER_ADDRESS] = s.printerAddress
            prefs[KEY_PRINTER_NAME] = s.printerName
            prefs[KEY_PAPER_WIDTH] = s.paperWidth
            prefs[KEY_AUTO_PRINT] = s.autoPrint
            prefs[KEY_AUTO_OPEN_DRAWER_ON_CASH] = s.autoOpenDrawerOnCash
            // Receipt settings
            prefs[KEY_RECEIPT_HEADER] = s.receiptHeader
            prefs[KEY_PRINT_COPIES] = s.printCopies
            prefs[KEY_NETWORK_PORT] = s.networkPort
            // MyKasih
            prefs[KEY_MYKASIH_ENABLED] = s.mykasihEnabled
            // Customer display
            prefs[KEY_CUSTOMER_DISPLAY] = s.customerDisplayEnabled
            prefs[KEY_CUSTOMER_DISPLAY_MESSAGE] = s.customerDisplayMessage
            prefs[KEY_CUSTOMER_DISPLAY_IDLE_TIMEOUT] = s.customerDisplayIdleTimeoutSecs
            // Cloud sync
            prefs[KEY_CASHIER_NAME] = s.cashierName
            // Self-service kiosk
            prefs[KEY_KIOSK_NAME] = s.kioskName
            prefs[KEY_KIOSK_MODE] = s.kioskMode
            prefs[KEY_KIOSK_IDLE_TIMEOUT] = s.kioskIdleTimeoutSecs
            prefs[KEY_KIOSK_QR_ENABLED] = s.kioskQrEnabled
            prefs[KEY_KIOSK_CASH_ENABLED] = s.kioskCashEnabled
            prefs[KEY_KIOSK_AUTO_PRINT] = s.kioskAutoPrint
            // FnB
            prefs[KEY_FNB_DEFAULT_VIEW] = s.fnbDefaultView
            // order display
            prefs[KEY_ODS_SOURCE_POS]                 = s.odsSourcePos
            prefs[KEY_ODS_SOURCE_FNB]                 = s.odsSourceFnb
            prefs[KEY_ODS_SOURCE_KIOSK]               = s.odsSourceKiosk
            prefs[KEY_ODS_ANNOUNCE_LANG]              = s.odsAnnounceLang
            prefs[KEY_ODS_ANNOUNCE_REPEAT]            = s.odsAnnounceRepeat
            prefs[KEY_ODS_CHIME_ENABLED]              = s.odsChimeEnabled
            prefs[KEY_ODS_BOARD_TITLE]                = s.odsBoardTitle
            prefs[KEY_ODS_READY_AUTO_CLEAR]           = s.odsReadyAutoClear
            prefs[KEY_ODS_READY_AUTO_CLEAR_MINS]      = s.odsReadyAutoClearMins
            // Receipt templates
            prefs[KEY_RECEIPT_TEMPLATE_JSON]          = s.receiptTemplateJson
            prefs[KEY_FNB_BILL_TEMPLATE_JSON]         = s.fnbBillTemplateJson
            prefs[KEY_KITCHEN_CHIT_TEMPLATE_JSON]     = s.kitchenChitTemplateJson
            // Structured receipt layouts
            prefs[KEY_RECEIPT_LAYOUT_JSON]            = s.receiptLayoutJson
            prefs[KEY_FNB_BILL_LAYOUT_JSON]           = s.fnbBillLayoutJson
            prefs[KEY_KITCHEN_CHIT_LAYOUT_JSON]       = s.kitchenChitLayoutJson
            prefs[KEY_FNB_KITCHEN_PRINTERS_JSON]      = s.fnbKitchenPrintersJson
            // Barcode scale
            prefs[KEY_SCALE_BARCODE_ENABLED]          = s.scaleBarcodeEnabled
            prefs[KEY_SCALE_BARCODE_PRESET]           = s.scaleBarcodePreset
            prefs[KEY_SCALE_BARCODE_PREFIX]           = s.scaleBarcodePrefix
            prefs[KEY_SCALE_ITEM_CODE_START]          = s.scaleItemCodeStart
            prefs[KEY_SCALE_ITEM_CODE_LENGTH]         = s.scaleItemCodeLength
            prefs[KEY_SCALE_VALUE_START]              = s.scaleValueStart
            prefs[KEY_SCALE_VALUE_LENGTH]             = s.scaleValueLength
            prefs[KEY_SCALE_VALUE_TYPE]               = s.scaleValueType
            prefs[KEY_SCALE_VALUE_DECIMALS]           = s.scaleValueDecimals
            // FnB kitchen printer
            prefs[KEY_FNB_KITCHEN_PRINTER_ENABLED]    = s.fnbKitchenPrinterEnabled
            prefs[KEY_FNB_KITCHEN_PRINTER_TYPE]       = s.fnbKitchenPrinterType
            prefs[KEY_FNB_KITCHEN_PRINTER_ADDRESS]    = s.fnbKitchenPrinterAddress
            prefs[KEY_FNB_KITCHEN_PRINTER_NAME]       = s.fnbKitchenPrinterName
        }
    }

    // ---------------------------------------------------------------- incremental sync watermark

    suspend fun getLastProductSync(): Long =
        context.dataStore.data.map { it[KEY_LAST_PRODUCT_SYNC] ?: 0L }.first()

    // Stored as given. getLastProductSync returns 0 until this is first called, and again after
    // clearAll.
    suspend fun saveLastProductSync(timestamp: Long) {
        context.dataStore.edit { it[KEY_LAST_PRODUCT_SYNC] = timestamp }
    }

    // ---------------------------------------------------------------- stock sync watermark

    suspend fun getLastStockPoll(): Long =
        context.dataStore.data.map { it[KEY_LAST_STOCK_POLL] ?: 0L }.first()

    // Stored as given. getLastStockPoll returns 0 until this is first called, and again after
    // clearAll.
    suspend fun saveLastStockPoll(timestamp: Long) {
        context.dataStore.edit { it[KEY_LAST_STOCK_POLL] = timestamp }
    }

    // ---------------------------------------------------------------- settings dirty flag

    /** Whether local settings have unsynced changes. */
    suspend fun isSettingsDirty(): Boolean =
        context.dataStore.data.map { it[KEY_SETTINGS_DIRTY] ?: false }.first()

    // The flag persists across restarts until it is explicitly set back to false.
    suspend fun setSettingsDirty(dirty: Boolean) {
        context.dataStore.edit { it[KEY_SETTINGS_DIRTY] = dirty }
    }

    // Returns "" both when nothing was stored and when "" was stored, so the two cases cannot be
    // told apart.
    suspend fun getPendingReceiptToken(): String =
        context.dataStore.data.map { it[KEY_PENDING_RECEIPT_TOKEN] ?: "" }.first()
    // Overwrites any earlier token. Storing "" reads back the same as never having set one.
    suspend fun setPendingReceiptToken(token: String) {
        context.dataStore.edit { it[KEY_PENDING_RECEIPT_TOKEN] = token }
    }

    // ---------------------------------------------------------------- sync failure alert tracking
    //
    // Tracks consecutive push failures and when the current failure streak
    // started, plus whether an automatic report was already sent for it.

    /** Epoch-ms of the first push failure in the current streak; 0 = no active streak. */
    suspend fun getSyncFirstFailedAt(): Long =
        context.dataStore.data.map { it[KEY_SYNC_FIRST_FAILED_AT] ?: 0L }.first()

    // False until markSyncAutoReportSent runs, and only clearSyncFailureStreak sets it back to
    // false.
    suspend fun isSyncAutoReportSent(): Boolean =
        context.dataStore.data.map { it[KEY_SYNC_AUTO_REPORT_SENT] ?: false }.first()

    /**
     * Record one push failure: increments the streak and stamps
     * [KEY_SYNC_FIRST_FAILED_AT] only when the streak was 0 (so the clock starts
     * at the FIRST failure). Returns the updated streak count.
     */
    suspend fun recordSyncFailure(): Int {
        // Assigned inside the edit transform and read only after edit returns, by which point the
        // new streak has been written.
        var newStreak = 0
        // Read, increment and timestamp happen in one edit, so two failures recorded at the same
        // time cannot both start from the old count. For example, a stored streak of 2 becomes 3
        // and keeps its first-failure time, while a streak of 0 (or no entry) becomes 1 and gets
        // stamped with the current time.
        context.dataStore.edit { prefs ->
            val streak = (prefs[KEY_SYNC_FAILURE_STREAK] ?: 0) + 1
            prefs[KEY_SYNC_FAILURE_STREAK] = streak
            if (streak == 1) {
                prefs[KEY_SYNC_FIRST_FAILED_AT] = System.currentTimeMillis()
            }
            // Copied out so the caller gets the count that was actually persisted, not a value
            // read again later.
            newStreak = streak
        }
        return newStreak
    }

    /** Mark the streak as auto-reported (prevents re-sending on every retry). */
    suspend fun markSyncAutoReportSent() {
        // Calling this again during the same streak changes nothing. The flag stays true until
        // clearSyncFailureStreak resets it.
        context.dataStore.edit { it[KEY_SYNC_AUTO_REPORT_SENT] = true }
    }

    /** A push succeeded — clear the streak, the start timestamp, and the report flag. */
    suspend fun clearSyncFailureStreak() {
        // Writes zero and false rather than removing the keys. The getters treat them the same as
        // missing entries, so 0 still means no active streak. All three are reset in one edit, so
        // no reader sees a cleared count with an old timestamp.
        context.dataStore.edit {
            it[KEY_SYNC_FAILURE_STREAK] = 0
            it[KEY_SYNC_FIRST_FAILED_AT] = 0L
            it[KEY_SYNC_AUTO_REPORT_SENT] = false
        }
    }

    // ---------------------------------------------------------------- cloud business-info sync

    suspend fun applyCloudBusinessInfo(name: String, address: String, phone: String, regNo: String) {
        // Name and address are only replaced by non-blank values, so a blank cloud field keeps the
        // local one. Registration number and phone are always written, so a blank cloud value
        // clears them locally.
        context.dataStore.edit { prefs ->
            if (name.isNotBlank()) prefs[KEY_STORE_NAME] = name
            if (address.isNotBlank()) prefs[KEY_STORE_ADDRESS] = address
            prefs[KEY_STORE_REG_NO] = regNo
            prefs[KEY_STORE_PHONE] = phone
        }
    }

    // ---------------------------------------------------------------- barcode settings

    /** Apply cloud-synced barcode scale rules. */
    suspend fun applyCloudBarcodeSettings(json: String) {
        // Malformed JSON returns before any edit, leaving every local scale rule as it was.
        val root = try { org.json.JSONObject(json) } catch (_: Exception) { return }
        // An object with no keys would change nothing, so the edit is skipped entirely.
        if (root.length() == 0)  // empty object: keep local rules
            return
        // Each rule changes only when its key is present. The fallback passed to opt is the stored
        // value, or the reader default when nothing is stored. So a field of the wrong type keeps
        // the current rule, or writes the default if no rule was stored yet.
        context.dataStore.edit { prefs ->
            if (root.has("enabled"))    prefs[KEY_SCALE_BARCODE_ENABLED]       = root.optBoolean("enabled",        prefs[KEY_SCALE_BARCODE_ENABLED]       ?: true)
            if (root.has("preset"))     prefs[KEY_SCALE_BARCODE_PRESET]        = root.optString( "preset",         prefs[KEY_SCALE_BARCODE_PRESET]        ?: AppSettings.SCALE_PRESET_DIGIBAY)
            if (root.has("prefix"))     prefs[KEY_SCALE_BARCODE_PREFIX]        = root.optString( "prefix",         prefs[KEY_SCALE_BARCODE_PREFIX]        ?: "")
            if (root.has("itemStart"))  prefs[KEY_SCALE_ITEM_CODE_START]       = root.optInt(   "itemStart",       prefs[KEY_SCALE_ITEM_CODE_START]       ?: 1)
            if (root.has("itemLen"))    prefs[KEY_SCALE_ITEM_CODE_LENGTH]      = root.optInt(   "itemLen",         prefs[KEY_SCALE_ITEM_CODE_LENGTH]      ?: 5)
            if (root.has("valueStart")) prefs[KEY_SCALE_VALUE_START]           = root.optInt(   "valueStart",      prefs[KEY_SCALE_VALUE_START]           ?: 7)
            if (root.has("valueLen"))   prefs[KEY_SCALE_VALUE_LENGTH]          = root.optInt(   "valueLen",        prefs[KEY_SCALE_VALUE_LENGTH]          ?: 5)
            if (root.has("valueType"))  prefs[KEY_SCALE_VALUE_TYPE]            = root.optString("valueType",       prefs[KEY_SCALE_VALUE_TYPE]            ?: AppSettings.SCALE_VALUE_TYPE_WEIGHT)
            if (root.has("decimals"))   prefs[KEY_SCALE_VALUE_DECIMALS]        = root.optInt(   "decimals",        prefs[KEY_SCALE_VALUE_DECIMALS]        ?: 2)
        }
    }

    // ---------------------------------------------------------------- FnB settings

    /**
     * Apply FnB kitchen printer configuration received from a cloud sync response.
     * Blank or empty-array payloads leave the locally configured printers untouched.
     */
    suspend fun applyCloudFnbKitchenPrinters(json: String) {
        // Only a blank string or the exact text "[]" counts as empty. Any other text, including an
        // array with spaces inside, replaces the stored list as given, with no JSON parsing.
        if (json.isBlank() || json == "[]") return
        context.dataStore.edit { it[KEY_FNB_KITCHEN_PRINTERS_JSON] = json }
    }

    // ---------------------------------------------------------------- POS settings

    /**
     * Apply POS / business-logic settings received from a cloud sync response.
     * Only keys PRESENT in the JSON are applied.
     */
    suspend fun applyCloudPosSettings(json: String) {
        // Unparseable JSON or an empty object returns without opening an edit, so no local setting
        // changes.
        val root = try { org.json.JSONObject(json) } catch (_: Exception) { return }
        if (root.length() == 0) return
        // Same rule as the barcode settings: only present keys are written. A value that cannot be
        // read as the expected type falls back to the stored value, or to the literal default when
        // nothing is stored.
        context.dataStore.edit { p ->
            if (root.has("storeName"))      p[KEY_STORE_NAME]              = root.optString("storeName",      p[KEY_STORE_NAME]              ?: "")
            if (root.has("storeAddress"))   p[KEY_STORE_ADDRESS]           = root.optString("storeAddress",   p[KEY_STORE_ADDRESS]           ?: "")
            if (root.has("storeRegNo"))     p[KEY_STORE_REG_NO]            = root.optString("storeRegNo",     p[KEY_STORE_REG_NO]            ?: "")
            if (root.has("storePhone"))     p[KEY_STORE_PHONE]             = root.optString("storePhone",     p[KEY_STORE_PHONE]             ?: "")
            if (root.has("region"))         p[KEY_REGION]                  = root.optString("region",         p[KEY_REGION]                  ?: "MY")
            if (root.has("language"))       p[KEY_LANGUAGE]                = root.optString("language",       p[KEY_LANGUAGE]                ?: "en")
            // Only the exact string "fnb" stores true. Any other value, or one that is not a
            // string, stores false.
            if (root.has("posLayout"))      p[KEY_POS_GRID_VIEW]           = (root.optString("posLayout",     "") == "fnb")
            // optDouble accepts a numeric string such as "6" as well as a number. Anything else
            // falls back to the stored rate.
            if (root.has("taxPct"))         p[KEY_TAX_PERCENT]             = root.optDouble("taxPct",         p[KEY_TAX_PERCENT]             ?: 0.0)
            if (root.has("defaultPayment")) p[KEY_DEFAULT_PAYMENT]         = root.optString("defaultPayment", p[KEY_DEFAULT_PAYMENT]         ?: "CASH")
            if (root.has("receiptFooter"))  p[KEY_RECEIPT_FOOTER]          = root.optString("receiptFooter",  p[KEY_RECEIPT_FOOTER]          ?: "")
            if (root.has("receiptHeader"))  p[KEY_RECEIPT_HEADER]          = root.optString("receiptHeader",  p[KEY_RECEIPT_HEADER]          ?: "")
            // No range check is made here: a copy count of 0 or a negative number from the cloud
            // is stored as given.
            if (root.has("printCopies"))    p[KEY_PRINT_COPIES]             = root.optInt(   "printCopies",     p[KEY_PRINT_COPIES]             ?: 1)
            if (root.has("autoOpenDrawer")) p[KEY_AUTO_OPEN_DRAWER_ON_CASH] = root.optBoolean("autoOpenDrawer", p[KEY_AUTO_OPEN_DRAWER_ON_CASH] ?: true)
            // The ARGB literal is above Int.MAX_VALUE, so Kotlin types it as Long. toInt keeps the
            // same 32 bits, which gives a negative Int.
            if (root.has("accentColor"))    p[KEY_ACCENT_COLOR]            = root.optInt(   "accentColor",     p[KEY_ACCENT_COLOR]            ?: 0xFF1565C0.toInt())
            if (root.has("themeMode"))      p[KEY_THEME_MODE]              = root.optString("themeMode",       p[KEY_THEME_MODE]              ?: "light")
            if (root.has("fnbDefaultView")) p[KEY_FNB_DEFAULT_VIEW]        = root.optBoolean("fnbDefaultView", p[KEY_FNB_DEFAULT_VIEW]        ?: false)
            if (root.has("kioskName"))        p[KEY_KIOSK_NAME]            = root.optString("kioskName",        p[KEY_KIOSK_NAME]            ?: "")
            if (root.has("kioskMode"))        p[KEY_KIOSK_MODE]            = root.optString("kioskMode",        p[KEY_KIOSK_MODE]            ?: "hybrid")
            if (root.has("kioskIdleTimeout")) p[KEY_KIOSK_IDLE_TIMEOUT]    = root.optInt(   "kioskIdleTimeout", p[KEY_KIOSK_IDLE_TIMEOUT]    ?: 120)
            if (root.has("kioskQrEnabled"))   p[KEY_KIOSK_QR_ENABLED]      = root.optBoolean("kioskQrEnabled",  p[KEY_KIOSK_QR_ENABLED]      ?: true)
            if (root.has("kioskCashEnabled")) p[KEY_KIOSK_CASH_ENABLED]    = root.optBoolean("kioskCashEnabled",p[KEY_KIOSK_CASH_ENABLED]    ?: false)
            if (root.has("kioskAutoPrint"))   p[KEY_KIOSK_AUTO_PRINT]      = root.optBoolean("kioskAutoPrint",  p[KEY_KIOSK_AUTO_PRINT]      ?: false)
            if (root.has("kioskPrintOrderChit")) p[KEY_KIOSK_PRINT_ORDER_CHIT] = root.optBoolean("kioskPrintOrderChit", p[KEY_KIOSK_PRINT_ORDER_CHIT] ?: false)
            if (root.has("kioskLockEnabled")) p[KEY_KIOSK_LOCK_ENABLED]    = root.optBoolean("kioskLockEnabled", p[KEY_KIOSK_LOCK_ENABLED] ?: false)
            if (root.has("customerDisplayEnabled"))          p[KEY_CUSTOMER_DISPLAY]             = root.optBoolean("customerDisplayEnabled", p[KEY_CUSTOMER_DISPLAY] ?: true)
            if (root.has("customerDisplayWelcome"))          p[KEY_CUSTOMER_DISPLAY_MESSAGE]      = root.optString("customerDisplayWelcome", "")
            // The fallback here is a fixed 30, not the stored value, so a timeout that cannot be
            // read as an int replaces the local setting with 30.
            if (root.has("customerDisplayIdleTimeoutSecs"))  p[KEY_CUSTOMER_DISPLAY_IDLE_TIMEOUT] = root.optInt("customerDisplayIdleTimeoutSecs", 30)
            if (root.has("autoPrint"))      p[KEY_AUTO_PRINT]               = root.optBoolean("autoPrint",    p[KEY_AUTO_PRINT]              ?: false)
            if (root.has("paperWidth"))     p[KEY_PAPER_WIDTH]              = root.optString( "paperWidth",    p[KEY_PAPER_WIDTH]             ?: "58")
            if (root.has("mykasihEnabled")) p[KEY_MYKASIH_ENABLED]          = root.optBoolean("mykasihEnabled", p[KEY_MYKASIH_ENABLED]        ?: false)
            // Order display
            if (root.has("odsSourcePos"))          p[KEY_ODS_SOURCE_POS]           = root.optBoolean("odsSourcePos",          p[KEY_ODS_SOURCE_POS]          ?: true)
            if (root.has("odsSourceFnb"))          p[KEY_ODS_SOURCE_FNB]           = root.optBoolean("odsSourceFnb",          p[KEY_ODS_SOURCE_FNB]          ?: true)
            if (root.has("odsSourceKiosk"))        p[KEY_ODS_SOURCE_KIOSK]         = root.optBoolean("odsSourceKiosk",        p[KEY_ODS_SOURCE_KIOSK]        ?: true)
            if (root.has("odsAnnounceLang"))       p[KEY_ODS_ANNOUNCE_LANG]        = root.optString( "odsAnnounceLang",       p[KEY_ODS_ANNOUNCE_LANG]       ?: "off")
            if (root.has("odsAnnounceRepeat"))     p[KEY_ODS_ANNOUNCE_REPEAT]      = root.optInt(   "odsAnnounceRepeat",      p[KEY_ODS_ANNOUNCE_REPEAT]     ?: 1)
            if (root.has("odsChimeEnabled"))       p[KEY_ODS_CHIME_ENABLED]        = root.optBoolean("odsChimeEnabled",       p[KEY_ODS_CHIME_ENABLED]       ?: true)
            if (root.has("odsBoardTitle"))         p[KEY_ODS_BOARD_TITLE]          = root.optString( "odsBoardTitle",         p[KEY_ODS_BOARD_TITLE]         ?: "")
            if (root.has("odsReadyAutoClear"))     p[KEY_ODS_READY_AUTO_CLEAR]     = root.optBoolean("odsReadyAutoClear",     p[KEY_ODS_READY_AUTO_CLEAR]    ?: false)
            if (root.has("odsReadyAutoClearMins")) p[KEY_ODS_READY_AUTO_CLEAR_MINS]= root.optInt(    "odsReadyAutoClearMins", p[KEY_ODS_READY_AUTO_CLEAR_MINS] ?: 5)
        }
    }

    // Removes every key, including the sync watermarks, the failure streak and the counter-session
    // entries. Afterwards settingsFlow emits all defaults and the watermark getters return 0.
    suspend fun clearAll() {
        context.dataStore.edit { it.clear() }
    }
}
