package com.syterix.wipos.util

import com.syterix.wipos.model.LicenseState

/** Subscription statuses that count as an active paid subscription. */
private val PREMIUM_STATUSES = setOf("active", "trialing", "lifetime")

/** True when the device is on an active paid subscription. */
fun LicenseState.isSubscribed(): Boolean = subscriptionStatus in PREMIUM_STATUSES

/** True when premium is granted by a manual (current, unexpired) license key. */
fun LicenseState.hasManualLicense(): Boolean =
    !isSubscribed() && licenseExpiresAtMs > System.currentTimeMillis()

/** True when the device has any premium entitlement (subscription or manual key). */
fun LicenseState.isPremium(): Boolean = isSubscribed() || hasManualLicense()
