package com.syterix.wipos.model

/**
 * One sellable set within packageId; unavailableReason defaults to null when not supplied.
 */
data class UiPackageOption(
    val optionId: String,          // Unique option id
    val packageId: String,         // Package reference
    val name: String,              // "Medium Set"
    val price: Double,             // Selling price for this option
    val items: List<UiPackageOptionItem>, // Products and their quantities
    val isAvailable: Boolean,      // Whether option can be sold
    val unavailableReason: String? = null // Error message if not available
)
