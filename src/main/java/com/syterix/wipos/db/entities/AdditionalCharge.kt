/*
 * Stores one named charge within an additional-charge group as a Room table row that
 * kotlinx.serialization can also encode.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Deleting an AdditionalChargeGroup also deletes its charges, and the groupId index serves that lookup.
 */
@Serializable
@Entity(
    tableName = "additional_charges",
    foreignKeys = [
        ForeignKey(entity = AdditionalChargeGroup::class, parentColumns = ["group_id"], childColumns = ["group_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["group_id"])
    ]
)
/**
 * A chargeId of 0 lets Room assign the key on insert. Each new instance gets a fresh random
 * cloudId and starts with syncedToCloud at 0. The SQL column defaults apply only to rows written
 * without those columns.
 */
data class AdditionalCharge(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "charge_id") val chargeId: Long = 0,
    @ColumnInfo(name = "group_id") val groupId: Long,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "value_type") val valueType: String = "FLAT",
    @ColumnInfo(name = "value") val value: Double = 0.0,
    @ColumnInfo(name = "cloud_id", defaultValue = "''") val cloudId: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
