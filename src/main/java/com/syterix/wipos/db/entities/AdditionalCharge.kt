package com.syterix.wipos.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Deleting a ChargeGroup also deletes its charges, and the groupId index serves that lookup.
 */
@Serializable
@Entity(
    tableName = "additional_charges",
    foreignKeys = [
        ForeignKey(entity = ChargeGroup::class, parentColumns = ["groupId"], childColumns = ["groupId"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("groupId")]
)
data class AdditionalCharge(
    @PrimaryKey(autoGenerate = true) val chargeId: Long = 0,
    val groupId: Long,
    val name: String,
    val valueType: String = "FLAT",
    val value: Double = 0.0,
    val cloudId: String = UUID.randomUUID().toString(),
    val syncedToCloud: Int = 0
)
