/*
 * Defines a Room row for the commission_rules table, also serializable with kotlinx, that ties a
 * commission percentage to an employee with an optional category or barcode, plus an active flag,
 * update time and cloud-sync marker.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * The index on employee_id lets queries that filter by employee avoid a full table scan.
 */
@Serializable
@Entity(
    tableName = "commission_rules",
    indices = [
        Index(value = ["employee_id"])
    ]
)
/**
 * updatedAt takes the construction time unless given. The SQL defaultValue entries fill is_active
 * and synced_to_cloud only for rows inserted without those columns.
 */
data class CommissionRule(
    @PrimaryKey @ColumnInfo(name = "rule_id") val ruleId: String,
    @ColumnInfo(name = "scope") val scope: String = "EMPLOYEE_CATEGORY",
    @ColumnInfo(name = "employee_id") val employeeId: String,
    @ColumnInfo(name = "category_id") val categoryId: String? = null,
    @ColumnInfo(name = "barcode") val barcode: String? = null,
    @ColumnInfo(name = "percent") val percent: Double = 0.0,
    @ColumnInfo(name = "basis") val basis: String = "LINE_NET",
    @ColumnInfo(name = "is_active", defaultValue = "1") val isActive: Boolean = true,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
