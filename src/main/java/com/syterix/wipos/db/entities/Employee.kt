/*
 * Maps one employee row in the Room table "employees", keyed by employee_id and also serializable.
 * Its role_id must match a role_id in Role's table, and RESTRICT blocks deleting a role that
 * employees still reference.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    tableName = "employees",
    foreignKeys = [
        ForeignKey(entity = Role::class, parentColumns = ["role_id"], childColumns = ["role_id"], onDelete = ForeignKey.RESTRICT)
    ],
    indices = [
        Index(value = ["role_id"])
    ]
)
/**
 * updatedAt takes the clock time when the object is built, not when it is saved. isActive and
 * syncedToCloud have matching Kotlin and column defaults.
 */
data class Employee(
    @PrimaryKey @ColumnInfo(name = "employee_id") val employeeId: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "pin_hash") val pinHash: String,
    @ColumnInfo(name = "pin_salt") val pinSalt: String,
    @ColumnInfo(name = "role_id") val roleId: String,
    @ColumnInfo(name = "is_active", defaultValue = "1") val isActive: Boolean = true,
    @ColumnInfo(name = "default_commission_percent") val defaultCommissionPercent: Double = 0.0,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
