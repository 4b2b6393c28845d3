/*
 * Keeps a device's license and subscription fields in an encrypted preferences file and exposes
 * them as a StateFlow of LicenseState. Every write goes through persist, which runs an editor
 * block on the IO dispatcher and then re-reads the whole file into the flow. Collectors therefore
 * see what the file holds, not the arguments passed in. activate writes the account fields,
 * updateLicenseExpiry and updateSubscriptionInfo overwrite subsets of the fields, and deactivate
 * clears them all. If the encrypted store cannot be created, reads yield a default LicenseState
 * and writes store nothing.
 */
package com.syterix.wipos.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Stores subscription and license info in EncryptedSharedPreferences (Keystore-backed).
 */
class LicenseRepository(private val context: Context) {

    /**
     * These key names are what is stored in the file; renaming one orphans values already written
     * under the old name, and those then read back as defaults.
     */
    companion object {
        private const val TAG = "LicenseRepository"
        private const val PREFS = "wipos_license_secure"

        private const val K_IS_ACTIVATED         = "is_activated"
        private const val K_ACCOUNT_EMAIL        = "account_email"
        private const val K_BUSINESS_NAME        = "business_name"
        private const val K_LICENSE_EXPIRES_AT   = "license_expires_at_ms"
        private const val K_SUBSCRIPTION_STATUS  = "subscription_status"
        private const val K_SUBSCRIPTION_PLAN    = "subscription_plan"
        private const val K_DEALER_NAME          = "dealer_name"
        private const val K_KIOSK_ENABLED        = "kiosk_enabled"
        private const val K_FNB_ENABLED          = "fnb_enabled"
        private const val K_CUSTOMER_ENABLED     = "customer_enabled"
        private const val K_HUB_ENABLED          = "hub_enabled"
        private const val K_HUB_SEATS            = "hub_seats"
        private const val K_ODS_ENABLED          = "ods_enabled"
        private const val K_SERVICE_ENABLED      = "service_enabled"
        private const val K_FREE_PRODUCT_LIMIT   = "free_product_limit"
    }

    /** Null if EncryptedSharedPreferences is unavailable. */
    private val prefs: SharedPreferences? = try {
        // getOrCreate returns the same Keystore alias on later runs, so values encrypted earlier
        // stay readable.
        val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        EncryptedSharedPreferences.create(
            PREFS,
            masterKey,
            context.applicationContext,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (e: Exception) {
        // A failure while setting up the key or the file is logged and leaves prefs null, so
        // constructing the repository does not throw.
        AppLogger.e(TAG, "EncryptedSharedPreferences unavailable: ${e.message}")
        null
    }

    /**
     * Property initializers run in declaration order, so this must stay below prefs; placed above
     * it, readState would see prefs still null and the flow would start at defaults.
     */
    private val _licenseFlow = MutableStateFlow(readState())
    val licenseFlow: StateFlow<LicenseState> = _licenseFlow.asStateFlow()

    private fun readState(): LicenseState {
        // Missing keys fall back to false, an empty string, 0, or 200 for the free product limit,
        // which matches the default the write methods use.
        val p = prefs ?: return LicenseState()
        return LicenseState(
            isActivated          = p.getBoolean(K_IS_ACTIVATED, false),
            accountEmail         = p.getString(K_ACCOUNT_EMAIL, "") ?: "",
            businessName         = p.getString(K_BUSINESS_NAME, "") ?: "",
            licenseExpiresAtMs   = p.getLong(K_LICENSE_EXPIRES_AT, 0L),
            subscriptionStatus   = p.getString(K_SUBSCRIPTION_STATUS, "") ?: "",
            subscriptionPlan     = p.getString(K_SUBSCRIPTION_PLAN, "") ?: "",
            dealerName           = p.getString(K_DEALER_NAME, "") ?: "",
            kioskEnabled         = p.getBoolean(K_KIOSK_ENABLED, false),
            fnbEnabled           = p.getBoolean(K_FNB_ENABLED, false),
            customerEnabled      = p.getBoolean(K_CUSTOMER_ENABLED, false),
            hubEnabled           = p.getBoolean(K_HUB_ENABLED, false),
            hubSeats             = p.getInt(K_HUB_SEATS, 0),
            odsEnabled           = p.getBoolean(K_ODS_ENABLED, false),
            serviceEnabled       = p.getBoolean(K_SERVICE_ENABLED, false),
            freeProductLimit     = p.getInt(K_FREE_PRODUCT_LIMIT, 200),
        )
    }

    /**
     * SharedPreferences applies edits to its in-memory map at once and writes to disk later, so
     * readState right after the edit already returns the new values.
     */
    private suspend fun persist(block: SharedPreferences.Editor.() -> Unit) {
        withContext(Dispatchers.IO) {
            // The first apply is Kotlin's scope function running block on the editor; the second
            // is Editor.apply, which commits it. With prefs null, neither runs.
            prefs?.edit()?.apply { block() }?.apply()
            _licenseFlow.value = readState()
        }
    }

    /**
     * activate leaves the feature flags and hub seats untouched. After deactivate and then
     * activate, kioskEnabled reads false because clear removed it and nothing has written it
     * since.
     */
    suspend fun activate(
        email: String,
        businessName: String,
        expiresAtMs: Long = 0L,
        subscriptionStatus: String = "",
        subscriptionPlan: String = "",
        dealerName: String = "",
        freeProductLimit: Int = 200,
    ) = persist {
        putBoolean(K_IS_ACTIVATED, true)
        putString(K_ACCOUNT_EMAIL, email)
        putString(K_BUSINESS_NAME, businessName)
        putLong(K_LICENSE_EXPIRES_AT, expiresAtMs)
        putString(K_SUBSCRIPTION_STATUS, subscriptionStatus)
        putString(K_SUBSCRIPTION_PLAN, subscriptionPlan)
        putString(K_DEALER_NAME, dealerName)
        putInt(K_FREE_PRODUCT_LIMIT, freeProductLimit)
    }

    suspend fun updateLicenseExpiry(licenseExpiresAtMs: Long) = persist {
        putLong(K_LICENSE_EXPIRES_AT, licenseExpiresAtMs)
    }

    /**
     * Every field is written on each call, so omitted arguments reset stored values. Passing only
     * status, plan and dealer sets all flags false, hubSeats to 0 and the limit to 200.
     */
    suspend fun updateSubscriptionInfo(
        subscriptionStatus: String,
        subscriptionPlan: String,
        dealerName: String,
        kioskEnabled: Boolean = false,
        fnbEnabled: Boolean = false,
        customerEnabled: Boolean = false,
        hubEnabled: Boolean = false,
        hubSeats: Int = 0,
        odsEnabled: Boolean = false,
        serviceEnabled: Boolean = false,
        freeProductLimit: Int = 200,
    ) = persist {
        putString(K_SUBSCRIPTION_STATUS, subscriptionStatus)
        putString(K_SUBSCRIPTION_PLAN, subscriptionPlan)
        putString(K_DEALER_NAME, dealerName)
        putBoolean(K_KIOSK_ENABLED, kioskEnabled)
        putBoolean(K_FNB_ENABLED, fnbEnabled)
        putBoolean(K_CUSTOMER_ENABLED, customerEnabled)
        putBoolean(K_HUB_ENABLED, hubEnabled)
        putInt(K_HUB_SEATS, hubSeats)
        putBoolean(K_ODS_ENABLED, odsEnabled)
        putBoolean(K_SERVICE_ENABLED, serviceEnabled)
        putInt(K_FREE_PRODUCT_LIMIT, freeProductLimit)
    }

    /**
     * After clear, readState finds no keys and returns every default, including isActivated false.
     */
    suspend fun deactivate() = persist { clear() }
}
