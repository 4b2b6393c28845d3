/*
 * Activates the business the user picked for this device and maps the server's status onto the
 * login state. On "success" it stores the license and business details locally, runs online
 * verification, then returns to Idle and fires a one-shot success event. A device-limit status and
 * every other status set an Error message instead.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.selectAndActivateBusiness

internal suspend fun LicenseViewModel.confirmBusinessSelection(
    info: SupabaseAuth.BusinessInfo,
    email: String
) {
    val result = selectAndActivateBusiness(deviceId, info)
    // Statuses are matched as exact strings, so an unexpected or differently cased value falls
    // through to the generic retry error.
    when (result.status) {
        "device_limit_reached" -> _loginState.value = LoginState.Error(
            "This business already has a device signed in. " +
            "Multi-device access requires a Premium subscription."
        )
        "success" -> {
            licenseRepo.activate(
                email, info.name,
                result.licenseExpiresAtMs,
                result.subscriptionStatus,
                result.subscriptionPlan,
                result.dealerName,
                result.freeProductLimit
            )
            settingsRepo.applyCloudBusinessInfo(
                info.name,
                result.businessAddress,
                result.businessPhone,
                result.businessRegNo
            )
            // Cloud barcode and POS settings are applied before the online verification.
            settingsRepo.applyCloudBarcodeSettings(result.barcodeSettingsJson)
            settingsRepo.applyCloudPosSettings(result.posSettingsJson)
            doOnlineVerification()
            _loginState.value = LoginState.Idle
            _loginSuccessEvent.tryEmit(Unit)
        }
        else -> _loginState.value = LoginState.Error(
            "Could not activate this business. Please try again."
        )
    }
}
