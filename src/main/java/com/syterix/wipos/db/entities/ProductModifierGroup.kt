/*
 * Links a product, by barcode, to a modifier group in a many-to-many table.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Each pair is stored at most once under the composite key, and deleting the product or the group
 * deletes the link.
 */
@Entity(
    tableName = "product_modifier_groups",
    primaryKeys = ["product_barcode", "group_id"],
    foreignKeys = [
        ForeignKey(entity = Product::class, parentColumns = ["barcode"], childColumns = ["product_barcode"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = ModifierGroup::class, parentColumns = ["group_id"], childColumns = ["group_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["product_barcode"]),
        Index(value = ["group_id"])
    ]
)
data class ProductModifierGroup(
    @ColumnInfo(name = "product_barcode") val productBarcode: String,
    @ColumnInfo(name = "group_id") val groupId: Long,
)
