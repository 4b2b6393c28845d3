/*
 * Links a product, by barcode, to an additional charge group, so a product may have many groups
 * and a group may have many products.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * The composite key allows each product and group pair only once, and deleting either side removes
 * the link.
 */
@Serializable
@Entity(
    tableName = "product_additional_charge_groups",
    primaryKeys = ["product_barcode", "group_id"],
    foreignKeys = [
        ForeignKey(entity = Product::class, parentColumns = ["barcode"], childColumns = ["product_barcode"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = AdditionalChargeGroup::class, parentColumns = ["group_id"], childColumns = ["group_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["product_barcode"]),
        Index(value = ["group_id"])
    ]
)
data class ProductAdditionalChargeGroup(
    @ColumnInfo(name = "product_barcode") val productBarcode: String,
    @ColumnInfo(name = "group_id") val groupId: Long,
)
