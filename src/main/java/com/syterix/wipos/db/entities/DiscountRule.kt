package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** Discount rule with optional tag, minimum spend and time window conditions. */
@Serializable
@Entity(
    tableName = "discount_rules"
)
data class DiscountRule(
    @PrimaryKey @ColumnInfo(name = "rule_id") val ruleId: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "discount_type") val discountType: String = "PERCENT",
    @ColumnInfo(name = "value") val value: Double = 0.0,
    @ColumnInfo(name = "applies_to") val appliesTo: String = "BILL",
    @ColumnInfo(name = "require_tag_id") val requireTagId: String? = null,
    @ColumnInfo(name = "min_spend") val minSpend: Double? = null,
    @ColumnInfo(name = "starts_at") val startsAt: Long? = null,
    @ColumnInfo(name = "ends_at") val endsAt: Long? = null,
    @ColumnInfo(name = "is_active", defaultValue = "1") val isActive: Boolean = true,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
