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
import kotlin.jvm.internal.Ref
// The edit pieces below share their names with the members that call them; the aliases keep a
// member's call from resolving to the member itself.
import com.syterix.wipos.repository.applyCloudBarcodeSettings as applyCloudBarcodeSettingsEdit
import com.syterix.wipos.repository.applyCloudBusinessInfo as applyCloudBusinessInfoEdit
import com.syterix.wipos.repository.applyCloudFnbKitchenPrinters as applyCloudFnbKitchenPrintersEdit
import com.syterix.wipos.repository.applyCloudPosSettings as applyCloudPosSettingsEdit
import com.syterix.wipos.repository.clearAll as clearAllEdit
import com.syterix.wipos.repository.clearSyncFailureStreak as clearSyncFailureStreakEdit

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
        internal val KEY_STORE_NAME = stringPreferencesKey("store_name")
        internal val KEY_STORE_ADDRESS = stringPreferencesKey("store_address")
        internal val KEY_STORE_REG_NO = stringPreferencesKey("store_reg_no")
        internal val KEY_STORE_PHONE = stringPreferencesKey("store_phone")
        internal val KEY_REGION = stringPreferencesKey("region")
        internal val KEY_LANGUAGE = stringPreferencesKey("language")
        internal val KEY_RECEIPT_FOOTER = stringPreferencesKey("receipt_footer")
        internal val KEY_DEFAULT_PAYMENT = stringPreferencesKey("default_payment")
        internal val KEY_TAX_PERCENT = doublePreferencesKey("tax_percent")
        internal val KEY_POS_GRID_VIEW = booleanPreferencesKey("pos_grid_view")
        /** Stored as a signed Int, so colours with the top bit set are kept as negative values. */
        internal val KEY_ACCENT_COLOR = intPreferencesKey("accent_color")
        internal val KEY_THEME_MODE = stringPreferencesKey("theme_mode")

        // ---------------------------------------------------------------- printer keys

        internal val KEY_PRINTER_ENABLED = booleanPreferencesKey("printer_enabled")
        internal val KEY_PRINTER_TYPE = stringPreferencesKey("printer_type")
        internal val KEY_PRINTER_ADDRESS = stringPreferencesKey("printer_address")
        internal val KEY_PRINTER_NAME = stringPreferencesKey("printer_name")
        /** Paper width is kept as a string ("58mm"/"80mm"), not a number. */
        internal val KEY_PAPER_WIDTH = stringPreferencesKey("paper_width")
        internal val KEY_AUTO_PRINT = booleanPreferencesKey("auto_print")

        // ---------------------------------------------------------------- auto-open drawer

        /** Auto-open the cash drawer on CASH payment (default false, as in AppSettings). */
        internal val KEY_AUTO_OPEN_DRAWER_ON_CASH = booleanPreferencesKey("auto_open_drawer_on_cash")

        // ---------------------------------------------------------------- receipt settings

        /** Header text shown at the top of printed receipts. */
        internal val KEY_RECEIPT_HEADER = stringPreferencesKey("receipt_header")

        /** Number of copies to print per receipt. Defaults to 1. */
        internal val KEY_PRINT_COPIES = intPreferencesKey("print_copies")

        // ---------------------------------------------------------------- network printer

        /** Network printer port (IP is stored in KEY_PRINTER_ADDRESS). */
        internal val KEY_NETWORK_PORT = intPreferencesKey("network_port")

        // ---------------------------------------------------------------- counter / session keys

        /** Boolean: true once the current shift's opening balance has been set. */
        internal val KEY_COUNTER_IS_OPEN = booleanPreferencesKey("counter_is_open")

        /** Long epoch-ms of when the current shift was opened. */
        internal val KEY_COUNTER_OPENED_AT = longPreferencesKey("counter_opened_at")

        /** Double opening cash balance for the current shift. */
        internal val KEY_COUNTER_OPENING_CASH = doublePreferencesKey("counter_opening_cash")

        /** Id of the current counter session. */
        internal val KEY_CURRENT_SESSION_ID = longPreferencesKey("current_session_id")

        // ---------------------------------------------------------------- report email

        /** Email address that receives reports. */
        internal val KEY_REPORT_EMAIL = stringPreferencesKey("report_email")

        // ---------------------------------------------------------------- MyKasih

        /** Boolean: whether MyKasih payment methods are available in the POS. */
        internal val KEY_MYKASIH_ENABLED = booleanPreferencesKey("mykasih_enabled")

        // ---------------------------------------------------------------- incremental sync

        /** Timestamp of the most recent product sync. */
        internal val KEY_LAST_PRODUCT_SYNC = longPreferencesKey("last_product_sync")

        /** Epoch-ms of the last auto stock poll. Defaults to 0 (= never). */
        internal val KEY_LAST_STOCK_POLL = longPreferencesKey("last_stock_poll")

        // ---------------------------------------------------------------- settings dirty

        /** Tracks whether local settings have unsynced changes. */
        internal val KEY_SETTINGS_DIRTY = booleanPreferencesKey("settings_dirty")

        internal val KEY_PENDING_RECEIPT_TOKEN = stringPreferencesKey("pending_receipt_token")

        /** Consecutive cloud-sync push failures since the last successful sync. */
        internal val KEY_SYNC_FAILURE_STREAK = intPreferencesKey("sync_failure_streak")
        /** Epoch-ms of the FIRST push failure in the current streak. */
        internal val KEY_SYNC_FIRST_FAILED_AT = longPreferencesKey("sync_first_failed_at")
        /** True once the auto "sync failed" report was sent for this streak. Reset on success. */
        internal val KEY_SYNC_AUTO_REPORT_SENT = booleanPreferencesKey("sync_auto_report_sent")

        // ---------------------------------------------------------------- customer display

        internal val KEY_CUSTOMER_DISPLAY = booleanPreferencesKey("customer_display_enabled")
        internal val KEY_CUSTOMER_DISPLAY_MESSAGE = stringPreferencesKey("customer_display_message")
        internal val KEY_CUSTOMER_DISPLAY_IDLE_TIMEOUT = intPreferencesKey("customer_display_idle_timeout_secs")

        // ---------------------------------------------------------------- cloud sync fields

        internal val KEY_CASHIER_NAME = stringPreferencesKey("cashier_name")
        internal val KEY_ADMIN_PASSCODE = stringPreferencesKey("admin_passcode")

        // ---------------------------------------------------------------- self-service kiosk

        internal val KEY_KIOSK_NAME = stringPreferencesKey("kiosk_name")
        internal val KEY_KIOSK_MODE = stringPreferencesKey("kiosk_mode")
        internal val KEY_KIOSK_IDLE_TIMEOUT = intPreferencesKey("kiosk_idle_timeout_secs")
        internal val KEY_KIOSK_QR_ENABLED = booleanPreferencesKey("kiosk_qr_enabled")
        internal val KEY_KIOSK_CASH_ENABLED = booleanPreferencesKey("kiosk_cash_enabled")
        internal val KEY_KIOSK_AUTO_PRINT = booleanPreferencesKey("kiosk_auto_print")
        internal val KEY_KIOSK_PRINT_ORDER_CHIT = booleanPreferencesKey("kiosk_print_order_chit")
        internal val KEY_KIOSK_LOCK_ENABLED = booleanPreferencesKey("kiosk_lock_enabled")

        // ---------------------------------------------------------------- FnB

        /** Boolean: true = open the F&B POS by default. */
        internal val KEY_FNB_DEFAULT_VIEW = booleanPreferencesKey("fnb_default_view")

        // ---------------------------------------------------------------- order display board

        internal val KEY_ODS_SOURCE_POS = booleanPreferencesKey("ods_source_pos")
        internal val KEY_ODS_SOURCE_FNB = booleanPreferencesKey("ods_source_fnb")
        internal val KEY_ODS_SOURCE_KIOSK = booleanPreferencesKey("ods_source_kiosk")
        internal val KEY_ODS_ANNOUNCE_LANG = stringPreferencesKey("ods_announce_lang")
        internal val KEY_ODS_ANNOUNCE_REPEAT = intPreferencesKey("ods_announce_repeat")
        internal val KEY_ODS_CHIME_ENABLED = booleanPreferencesKey("ods_chime_enabled")
        internal val KEY_ODS_BOARD_TITLE = stringPreferencesKey("ods_board_title")
        internal val KEY_ODS_READY_AUTO_CLEAR = booleanPreferencesKey("ods_ready_auto_clear")
        internal val KEY_ODS_READY_AUTO_CLEAR_MINS = intPreferencesKey("ods_ready_auto_clear_mins")

        // configurable receipt templates (older format, read only to build a layout when no
        // layout JSON is stored; see SettingsFlowCollector)

        /** Template for customer POS receipt. */
        internal val KEY_RECEIPT_TEMPLATE_JSON = stringPreferencesKey("receipt_template_json")
        /** Template for FnB bill. */
        internal val KEY_FNB_BILL_TEMPLATE_JSON = stringPreferencesKey("fnb_bill_template_json")
        /** Template for kitchen chit. */
        internal val KEY_KITCHEN_CHIT_TEMPLATE_JSON = stringPreferencesKey("kitchen_chit_template_json")

        // structured receipt layouts

        /** JSON blob for customer POS receipt layout. */
        internal val KEY_RECEIPT_LAYOUT_JSON = stringPreferencesKey("receipt_layout_json")
        /** JSON blob for FnB bill layout. */
        internal val KEY_FNB_BILL_LAYOUT_JSON = stringPreferencesKey("fnb_bill_layout_json")
        /** JSON blob for kitchen chit layout. */
        internal val KEY_KITCHEN_CHIT_LAYOUT_JSON = stringPreferencesKey("kitchen_chit_layout_json")
        /** JSON array of kitchen printer destinations. */
        internal val KEY_FNB_KITCHEN_PRINTERS_JSON = stringPreferencesKey("fnb_kitchen_printers_json")

        // ---------------------------------------------------------------- barcode scale parse rules

        internal val KEY_SCALE_BARCODE_ENABLED = booleanPreferencesKey("scale_barcode_enabled")
        internal val KEY_SCALE_BARCODE_PRESET = stringPreferencesKey("scale_barcode_preset")
        internal val KEY_SCALE_BARCODE_PREFIX = stringPreferencesKey("scale_barcode_prefix")
        internal val KEY_SCALE_ITEM_CODE_START = intPreferencesKey("scale_item_code_start")
        internal val KEY_SCALE_ITEM_CODE_LENGTH = intPreferencesKey("scale_item_code_length")
        internal val KEY_SCALE_VALUE_START = intPreferencesKey("scale_value_start")
        internal val KEY_SCALE_VALUE_LENGTH = intPreferencesKey("scale_value_length")
        internal val KEY_SCALE_VALUE_TYPE = stringPreferencesKey("scale_value_type")
        internal val KEY_SCALE_VALUE_DECIMALS = intPreferencesKey("scale_value_decimals")

        // FnB kitchen printer (separate from customer receipt printer). Older single-printer
        // entries, read only when no kitchen printers JSON is stored.

        internal val KEY_FNB_KITCHEN_PRINTER_ENABLED = booleanPreferencesKey("fnb_kitchen_printer_enabled")
        internal val KEY_FNB_KITCHEN_PRINTER_TYPE = stringPreferencesKey("fnb_kitchen_printer_type")
        internal val KEY_FNB_KITCHEN_PRINTER_ADDRESS = stringPreferencesKey("fnb_kitchen_printer_address")
        internal val KEY_FNB_KITCHEN_PRINTER_NAME = stringPreferencesKey("fnb_kitchen_printer_name")
    }

    // ---------------------------------------------------------------- reads

    /**
     * Flow of current app settings with defaults applied. Each snapshot is turned into an
     * AppSettings by [SettingsFlowCollector], which holds the key-to-field mapping.
     */
    val settingsFlow: Flow<AppSettings> = SettingsMappedFlow(context.dataStore.data, this)

    /** Returns current settings as a one-shot value. */
    suspend fun getSettings(): AppSettings = settingsFlow.first()

    // ---------------------------------------------------------------- writes

    suspend fun save(s: AppSettings) {
        // Every field is written inside one edit (see saveSettingsEdit), so settingsFlow never
        // emits a half-saved AppSettings, and a failed write keeps none of this call's values.
        // Keys not assigned there keep whatever value they already had.
        context.dataStore.edit { saveSettingsEdit(it, s) }
    }

    // ---------------------------------------------------------------- incremental sync watermark

    suspend fun getLastProductSync(): Long = LastProductSyncFlow(context.dataStore.data).first()

    // Stored as given. getLastProductSync returns 0 until this is first called, and again after
    // clearAll.
    suspend fun saveLastProductSync(timestamp: Long) {
        context.dataStore.edit { saveLastProductSyncEdit(it, timestamp) }
    }

    // ---------------------------------------------------------------- stock sync watermark

    suspend fun getLastStockPoll(): Long = LastStockPollFlow(context.dataStore.data).first()

    // Stored as given. getLastStockPoll returns 0 until this is first called, and again after
    // clearAll.
    suspend fun saveLastStockPoll(timestamp: Long) {
        context.dataStore.edit { saveLastStockPollEdit(it, timestamp) }
    }

    // ---------------------------------------------------------------- settings dirty flag

    /** Whether local settings have unsynced changes. */
    suspend fun isSettingsDirty(): Boolean = SettingsDirtyFlow(context.dataStore.data).first()

    // The flag persists across restarts until it is explicitly set back to false.
    suspend fun setSettingsDirty(dirty: Boolean) {
        context.dataStore.edit { SettingsDirtyEdit(dirty)(it) }
    }

    // Returns "" both when nothing was stored and when "" was stored, so the two cases cannot be
    // told apart.
    suspend fun getPendingReceiptToken(): String = PendingReceiptTokenFlow(context.dataStore.data).first()
    // Overwrites any earlier token. Storing "" removes the entry, which reads back the same as
    // never having set one.
    suspend fun setPendingReceiptToken(token: String) {
        context.dataStore.edit { PendingReceiptTokenEdit(token)(it) }
    }

    // ---------------------------------------------------------------- sync failure alert tracking
    //
    // Tracks consecutive push failures and when the current failure streak
    // started, plus whether an automatic report was already sent for it.

    /** Epoch-ms of the first push failure in the current streak; 0 = no active streak. */
    suspend fun getSyncFirstFailedAt(): Long = SyncFirstFailedAtFlow(context.dataStore.data).first()

    // False until markSyncAutoReportSent runs, and only clearSyncFailureStreak sets it back to
    // false.
    suspend fun isSyncAutoReportSent(): Boolean = IsSyncAutoReportSentFlow(context.dataStore.data).first()

    /**
     * Record one push failure: increments the streak and stamps
     * [KEY_SYNC_FIRST_FAILED_AT] only when the streak was 0 (so the clock starts
     * at the FIRST failure). Returns the updated streak count.
     */
    suspend fun recordSyncFailure(): Int {
        // Read, increment and timestamp happen in one edit, so two failures recorded at the same
        // time cannot both start from the old count. The new streak is set inside the edit and
        // read only after edit returns, by which point it has been written.
        val newStreak = Ref.IntRef()
        context.dataStore.edit { recordSyncFailureEdit(it, newStreak) }
        return newStreak.element
    }

    /** Mark the streak as auto-reported (prevents re-sending on every retry). */
    suspend fun markSyncAutoReportSent() {
        // Calling this again during the same streak changes nothing. The flag stays true until
        // clearSyncFailureStreak resets it.
        context.dataStore.edit { markSyncAutoReportSentEdit(it) }
    }

    /** A push succeeded — clear the streak, the start timestamp, and the report flag. */
    suspend fun clearSyncFailureStreak() {
        // Writes zero and false rather than removing the keys. The getters treat them the same as
        // missing entries, so 0 still means no active streak. All three are reset in one edit, so
        // no reader sees a cleared count with an old timestamp.
        context.dataStore.edit(clearSyncFailureStreakEdit())
    }

    // ---------------------------------------------------------------- cloud business-info sync

    suspend fun applyCloudBusinessInfo(
        businessName: String,
        businessAddress: String,
        businessPhone: String,
        businessRegNo: String,
    ) {
        // A blank cloud name keeps the local one; address, phone and registration number are
        // always written, so a blank cloud value clears them locally.
        context.dataStore.edit(
            applyCloudBusinessInfoEdit(businessName, businessAddress, businessPhone, businessRegNo)
        )
    }

    // ---------------------------------------------------------------- barcode settings

    /**
     * Apply cloud-synced barcode scale rules, in the snake_case keys that toBarcodeSettingsJson
     * writes (see ApplyCloudBarcodeSettings.kt).
     */
    suspend fun applyCloudBarcodeSettings(json: String) {
        // Malformed JSON returns before any edit, leaving every local scale rule as it was.
        val root = try { org.json.JSONObject(json) } catch (_: Exception) { return }
        // An object with no keys would change nothing, so the edit is skipped entirely.
        if (root.length() == 0)  // empty object: keep local rules
            return
        context.dataStore.edit(applyCloudBarcodeSettingsEdit(root))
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
        context.dataStore.edit(applyCloudFnbKitchenPrintersEdit(json))
    }

    // ---------------------------------------------------------------- POS settings

    /**
     * Apply POS / business-logic settings received from a cloud sync response, in the snake_case
     * keys that toPosSettingsJson writes (see ApplyCloudPosSettings.kt).
     * Only keys PRESENT in the JSON are applied.
     */
    suspend fun applyCloudPosSettings(json: String) {
        // Unparseable JSON or an empty object returns without opening an edit, so no local setting
        // changes.
        val root = try { org.json.JSONObject(json) } catch (_: Exception) { return }
        if (root.length() == 0) return
        context.dataStore.edit(applyCloudPosSettingsEdit(root))
    }

    // Removes every key, including the sync watermarks, the failure streak and the counter-session
    // entries. Afterwards settingsFlow emits all defaults and the watermark getters return 0.
    suspend fun clearAll() {
        context.dataStore.edit(clearAllEdit())
    }
}
