/*
 * Plan record: price and period are plain strings, badge may be null, and both flags default to
 * false.
 */
package com.syterix.wipos.ui.subscription

data class PlanInfo(
    val id: String,
    val name: String,
    val price: String,
    val period: String,
    val tagline: String,
    val badge: String? = null,
    val highlight: Boolean = false,
    val isLimited: Boolean = false,
)
