/*
 * Holds one immutable snapshot of the licence: account details, expiry in milliseconds,
 * subscription fields and a flag per optional feature.
 */
package com.syterix.wipos.model

/**
 * Defaults give a not-activated state, every feature flag false, zero hub seats, empty strings and
 * a free product limit of 200.
 */
data class LicenseState(
    val isActivated: Boolean = false,
    val accountEmail: String = "",
    val businessName: String = "",
    val licenseExpiresAtMs: Long = 0L,
    val subscriptionStatus: String = "",
    val subscriptionPlan: String = "",
    val dealerName: String = "",
    val kioskEnabled: Boolean = false,
    val fnbEnabled: Boolean = false,
    val customerEnabled: Boolean = false,
    val hubEnabled: Boolean = false,
    val hubSeats: Int = 0,
    val odsEnabled: Boolean = false,
    val serviceEnabled: Boolean = false,
    val freeProductLimit: Int = 200,
)
