/*
 * Defines the Room table of order line rows. Each row belongs to one FnbOrder and points at one
 * Product by barcode. It keeps copies of the names and totals as plain stored columns, so the row
 * is not rebuilt from the current Product or modifiers.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Deleting an FnbOrder also deletes its items (CASCADE). Deleting a Product that any item still
 * references is refused (RESTRICT). The two indices serve per-order lookups and the foreign key
 * checks on each delete.
 */
@Entity(
    tableName = "fnb_order_items",
    foreignKeys = [
        ForeignKey(entity = FnbOrder::class, parentColumns = ["order_id"], childColumns = ["order_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Product::class, parentColumns = ["barcode"], childColumns = ["product_barcode"], onDelete = ForeignKey.RESTRICT)
    ],
    indices = [
        Index(value = ["order_id"]),
        Index(value = ["product_barcode"])
    ]
)
/**
 * lineTotal has no default, and nothing here derives it from qty, variantQty, unitPrice or the
 * modifier and charge totals, so the caller must compute it and pass it in.
 */
data class FnbOrderItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "item_id") val itemId: Long = 0L,
    @ColumnInfo(name = "order_id") val orderId: Long,
    @ColumnInfo(name = "product_barcode") val productBarcode: String,
    @ColumnInfo(name = "product_name_snapshot") val productNameSnapshot: String,
    @ColumnInfo(name = "qty") val qty: Double = 1.0,
    @ColumnInfo(name = "variant_qty") val variantQty: Double = 1.0,
    @ColumnInfo(name = "unit_price") val unitPrice: Double,
    @ColumnInfo(name = "modifier_names_snapshot") val modifierNamesSnapshot: String = "",
    @ColumnInfo(name = "modifier_total") val modifierTotal: Double = 0.0,
    @ColumnInfo(name = "additional_charge_names_snapshot") val additionalChargeNamesSnapshot: String = "",
    @ColumnInfo(name = "additional_charge_total") val additionalChargeTotal: Double = 0.0,
    @ColumnInfo(name = "note") val note: String = "",
    @ColumnInfo(name = "fired_to_kitchen") val firedToKitchen: Boolean = false,
    @ColumnInfo(name = "course") val course: Int = 1,
    @ColumnInfo(name = "line_total") val lineTotal: Double
)
