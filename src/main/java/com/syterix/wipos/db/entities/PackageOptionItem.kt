/*
 * Holds one product, by barcode, and its quantity within a package option.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * Deleting the option removes its rows; deleting a product still listed here is refused.
 */
@Serializable
@Entity(
    tableName = "package_option_items",
    foreignKeys = [
        ForeignKey(entity = PackageOption::class, parentColumns = ["option_id"], childColumns = ["option_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Product::class, parentColumns = ["barcode"], childColumns = ["product_barcode"], onDelete = ForeignKey.RESTRICT)
    ],
    indices = [
        Index(value = ["option_id"]),
        Index(value = ["product_barcode"])
    ]
)
/**
 * itemId 0 lets Room assign the key on insert; updatedAt is set when the object is built, so
 * copy() keeps the old time unless it is given a new one.
 */
data class PackageOptionItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "item_id") val itemId: Long = 0L,
    @ColumnInfo(name = "option_id") val optionId: String,
    @ColumnInfo(name = "product_barcode") val productBarcode: String,
    @ColumnInfo(name = "qty", defaultValue = "1.0") val qty: Double = 1.0,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
)
