/*
 * Defines one stored line of a sale as a Room table row that kotlinx.serialization can also
 * encode. Each row links to its invoice in SalesMaster through invoice_id and to a Product through
 * barcode. Product name and charge names are kept as text on the row itself.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * Deleting or renumbering an invoice deletes or updates its lines, and a changed product barcode
 * is copied here. A product still referenced by any line cannot be deleted. Both key columns are
 * indexed so these parent-side checks don't scan the whole table.
 */
@Serializable
@Entity(
    tableName = "sales_items",
    foreignKeys = [
        ForeignKey(entity = SalesMaster::class, parentColumns = ["invoice_id"], childColumns = ["invoice_id"], onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE),
        ForeignKey(entity = Product::class, parentColumns = ["barcode"], childColumns = ["barcode"], onDelete = ForeignKey.RESTRICT, onUpdate = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["invoice_id"]),
        Index(value = ["barcode"])
    ]
)
/**
 * An itemId of 0 lets Room assign the key on insert. The createdAt default is taken when the
 * object is built, not when it is inserted.
 */
data class SalesItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "item_id") val itemId: Long = 0,
    @ColumnInfo(name = "invoice_id") val invoiceId: Long,
    @ColumnInfo(name = "barcode") val barcode: String,
    @ColumnInfo(name = "product_name_snapshot") val productNameSnapshot: String,
    @ColumnInfo(name = "quantity_sold") val quantitySold: Double,
    @ColumnInfo(name = "variant_qty") val variantQty: Double = 1.0,
    @ColumnInfo(name = "unit_cost") val unitCost: Double,
    @ColumnInfo(name = "unit_price") val unitPrice: Double,
    @ColumnInfo(name = "line_discount") val lineDiscount: Double = 0.0,
    @ColumnInfo(name = "line_discount_desc") val lineDiscountDesc: String = "",
    @ColumnInfo(name = "line_total") val lineTotal: Double,
    @ColumnInfo(name = "additional_charge_names_snapshot") val additionalChargeNamesSnapshot: String = "",
    @ColumnInfo(name = "additional_charge_total") val additionalChargeTotal: Double = 0.0,
    @ColumnInfo(name = "is_refunded") val isRefunded: Boolean = false,
    @ColumnInfo(name = "refunded_qty") val refundedQty: Double = 0.0,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "package_group_id") val packageGroupId: String? = null,
    @ColumnInfo(name = "package_label") val packageLabel: String? = null,
    @ColumnInfo(name = "employee_id") val employeeId: String? = null,
    @ColumnInfo(name = "discount_rule_id") val discountRuleId: String? = null,
)
