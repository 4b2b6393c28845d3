/*
 * Builds the JSON object text for one cloud sales-item row from a device line item, with the
 * business id and invoice id fixed per instance.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.SalesItem

/**
 * Calling the instance with a SalesItem yields one object; numbers and booleans are written into
 * the text as they are, while text fields pass through SupabaseSync.s.
 */
internal class SalesItemsJsonItem(private val biz: String, private val invoiceId: Long) {
    /**
     * The package group, package label, employee and discount-rule fields go through
     * SupabaseSync.sn rather than s.
     */
    operator fun invoke(i: SalesItem): CharSequence = """{
            "business_id": ${SupabaseSync.s(biz)},
            "device_invoice_id": $invoiceId,
            "barcode": ${SupabaseSync.s(i.barcode)},
            "product_name_snapshot": ${SupabaseSync.s(i.productNameSnapshot)},
            "quantity_sold": ${i.quantitySold},
            "variant_qty": ${i.variantQty},
            "unit_cost": ${i.unitCost},
            "unit_price": ${i.unitPrice},
            "line_discount": ${i.lineDiscount},
            "line_discount_desc": ${SupabaseSync.s(i.lineDiscountDesc)},
            "line_total": ${i.lineTotal},
            "is_refunded": ${i.isRefunded},
            "refunded_qty": ${i.refundedQty},
            "created_at": ${i.createdAt},
            "additional_charge_names_snapshot": ${SupabaseSync.s(i.additionalChargeNamesSnapshot)},
            "additional_charge_total": ${i.additionalChargeTotal},
            "package_group_id": ${SupabaseSync.sn(i.packageGroupId)},
            "package_label": ${SupabaseSync.sn(i.packageLabel)},
            "employee_id": ${SupabaseSync.sn(i.employeeId)},
            "discount_rule_id": ${SupabaseSync.sn(i.discountRuleId)}
        }"""
}
