package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * ProductVariant — UOM-based pricing: karton berisi 24 pcs, qty in bags, etc.
 */
@Serializable
@Entity(
    tableName = "product_variants",
    foreignKeys = [
        ForeignKey(entity = Product::class, parentColumns = ["barcode"], childColumns = ["product_barcode"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["product_barcode"])
    ]
)
data class ProductVariant(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "variant_id") val variantId: Long = 0,
    @ColumnInfo(name = "product_barcode") val productBarcode: String,
    @ColumnInfo(name = "variant_name") val variantName: String,   // "Karton", "24 Botol", "Lusin"
    @ColumnInfo(name = "uom") val uom: String = "pcs",   // karton, bottle, bag, lusin, krat
    @ColumnInfo(name = "qty") val qty: Double = 1.0,     // How many pcs this variant represents (24 for karton)
    @ColumnInfo(name = "price") val price: Double = 0.0,
    @ColumnInfo(name = "sort_order") val sortOrder: Int = 0
)
