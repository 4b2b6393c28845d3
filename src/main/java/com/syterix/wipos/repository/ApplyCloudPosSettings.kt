/*
 * Builds a suspend edit block for a Preferences DataStore that copies POS, kiosk and ODS settings
 * from a cloud JSON object into the keys defined on SettingsRepository. Nothing is written when
 * the function is called; the returned lambda does its work only when the caller runs it against
 * MutablePreferences, for example inside an edit. Every write is guarded by json.has, so a missing
 * key leaves the stored value untouched. A key that is present but holds a value of the wrong type
 * is still written, as the opt fallback: 0 for ints, NaN for the tax double, or false for
 * booleans.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences
import org.json.JSONObject

/**
 * Applies the POS settings overrides from the cloud.
 * Each field is treated as optional — only keys present in the JSON are
 * written. Unknown keys are ignored.
 */
fun applyCloudPosSettings(json: JSONObject): suspend (MutablePreferences) -> Unit = { p ->
    if (json.has("region")) p[SettingsRepository.KEY_REGION] = json.optString("region")
    if (json.has("language")) p[SettingsRepository.KEY_LANGUAGE] = json.optString("language")
    if (json.has("default_payment")) p[SettingsRepository.KEY_DEFAULT_PAYMENT] = json.optString("default_payment")
    if (json.has("tax_percent")) p[SettingsRepository.KEY_TAX_PERCENT] = json.optDouble("tax_percent")
    if (json.has("pos_grid_view")) p[SettingsRepository.KEY_POS_GRID_VIEW] = json.optBoolean("pos_grid_view")
    if (json.has("accent_color")) p[SettingsRepository.KEY_ACCENT_COLOR] = json.optInt("accent_color")
    if (json.has("mykasih_enabled")) p[SettingsRepository.KEY_MYKASIH_ENABLED] = json.optBoolean("mykasih_enabled")
    if (json.has("customer_display_enabled")) p[SettingsRepository.KEY_CUSTOMER_DISPLAY] = json.optBoolean("customer_display_enabled")
    if (json.has("customer_display_message")) p[SettingsRepository.KEY_CUSTOMER_DISPLAY_MESSAGE] = json.optString("customer_display_message")
    if (json.has("admin_passcode")) p[SettingsRepository.KEY_ADMIN_PASSCODE] = json.optString("admin_passcode")
    if (json.has("report_email")) p[SettingsRepository.KEY_REPORT_EMAIL] = json.optString("report_email")
    // Kiosk config.
    if (json.has("kiosk_name")) p[SettingsRepository.KEY_KIOSK_NAME] = json.optString("kiosk_name")
    if (json.has("kiosk_mode")) p[SettingsRepository.KEY_KIOSK_MODE] = json.optString("kiosk_mode")
    if (json.has("kiosk_idle_timeout_secs")) {
        // The cloud value is in seconds and is stored unchanged, with no unit conversion; 90 stays
        // 90. optInt truncates a fractional number, so 90.7 is stored as 90.
        p[SettingsRepository.KEY_KIOSK_IDLE_TIMEOUT] = json.optInt("kiosk_idle_timeout_secs")
    }
    if (json.has("kiosk_qr_enabled")) p[SettingsRepository.KEY_KIOSK_QR_ENABLED] = json.optBoolean("kiosk_qr_enabled")
    if (json.has("kiosk_cash_enabled")) p[SettingsRepository.KEY_KIOSK_CASH_ENABLED] = json.optBoolean("kiosk_cash_enabled")
    if (json.has("kiosk_auto_print")) p[SettingsRepository.KEY_KIOSK_AUTO_PRINT] = json.optBoolean("kiosk_auto_print")
    if (json.has("kiosk_print_order_chit")) {
        // optBoolean accepts a real boolean or the strings "true" and "false" in any case, so
        // "TRUE" gives true. Any other value, such as 1, is stored as false.
        p[SettingsRepository.KEY_KIOSK_PRINT_ORDER_CHIT] = json.optBoolean("kiosk_print_order_chit")
    }
    if (json.has("kiosk_lock_enabled")) p[SettingsRepository.KEY_KIOSK_LOCK_ENABLED] = json.optBoolean("kiosk_lock_enabled")
    // ODS config.
    if (json.has("ods_source_pos")) p[SettingsRepository.KEY_ODS_SOURCE_POS] = json.optBoolean("ods_source_pos")
    if (json.has("ods_source_fnb")) p[SettingsRepository.KEY_ODS_SOURCE_FNB] = json.optBoolean("ods_source_fnb")
    if (json.has("ods_source_kiosk")) p[SettingsRepository.KEY_ODS_SOURCE_KIOSK] = json.optBoolean("ods_source_kiosk")
    if (json.has("ods_announce_lang")) p[SettingsRepository.KEY_ODS_ANNOUNCE_LANG] = json.optString("ods_announce_lang")
    if (json.has("ods_announce_repeat")) p[SettingsRepository.KEY_ODS_ANNOUNCE_REPEAT] = json.optInt("ods_announce_repeat")
    if (json.has("ods_chime_enabled")) p[SettingsRepository.KEY_ODS_CHIME_ENABLED] = json.optBoolean("ods_chime_enabled")
    if (json.has("ods_board_title")) p[SettingsRepository.KEY_ODS_BOARD_TITLE] = json.optString("ods_board_title")
    if (json.has("ods_ready_auto_clear")) p[SettingsRepository.KEY_ODS_READY_AUTO_CLEAR] = json.optBoolean("ods_ready_auto_clear")
    if (json.has("ods_ready_auto_clear_mins")) p[SettingsRepository.KEY_ODS_READY_AUTO_CLEAR_MINS] = json.optInt("ods_ready_auto_clear_mins")
}
