/*
 * Maps one row of the Room products table, keyed by barcode, and can also be encoded and decoded
 * with kotlinx serialization. Only barcode and name must be supplied, since every other column has
 * a Kotlin default; description also has an SQL default of an empty string.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Serialized field names come from the Kotlin property names, such as productName, not from the
 * column names.
 */
@Serializable
@Entity(
    tableName = "products"
)
/**
 * Timestamps default to construction time, but copy() keeps the old updatedAt unless a new value
 * is passed.
 */
data class Product(
    @PrimaryKey @ColumnInfo(name = "barcode") val barcode: String,
    @ColumnInfo(name = "product_name") val productName: String,
    @ColumnInfo(name = "item_cost") val itemCost: Double = 0.0,
    @ColumnInfo(name = "selling_price") val sellingPrice: Double = 0.0,
    @ColumnInfo(name = "stock_balance") val stockBalance: Double = 0.0,
    @ColumnInfo(name = "unit") val unit: String = "pcs",
    @ColumnInfo(name = "category") val category: String = "",
    @ColumnInfo(name = "description", defaultValue = "''") val description: String = "",
    @ColumnInfo(name = "backorder_enabled") val backorderEnabled: Boolean = false,
    @ColumnInfo(name = "low_stock_alert") val lowStockAlert: Int = 5,
    @ColumnInfo(name = "sell_by_weight") val sellByWeight: Boolean = false,
    @ColumnInfo(name = "has_variant") val hasVariant: Boolean = false,
    @ColumnInfo(name = "image_url") val imageUrl: String? = null,
    @ColumnInfo(name = "use_scale_barcode") val useScaleBarcode: Boolean = false,
    @ColumnInfo(name = "has_additional_price") val hasAdditionalPrice: Boolean = false,
    @ColumnInfo(name = "additional_price_type") val additionalPriceType: String = "FLAT",
    @ColumnInfo(name = "additional_price_value") val additionalPriceValue: Double = 0.0,
    @ColumnInfo(name = "additional_price_desc") val additionalPriceDesc: String = "",
    @ColumnInfo(name = "is_active") val isActive: Boolean = true,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis()
)
