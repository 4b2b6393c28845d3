/*
 * Builds the JSON object text for one product row, carrying pricing, stock, unit, category,
 * selling flags, additional-price settings and timestamps, tagged with the business id fixed at
 * construction.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Product

internal class ProductsJsonRow(private val biz: String) : (Product) -> CharSequence {
    /**
     * Numbers and booleans are interpolated unquoted, and the text fields pass through
     * SupabaseSync.s. image_url alone goes through sn.
     */
    override fun invoke(p: Product) = """{
            "business_id": ${SupabaseSync.s(biz)},
            "barcode": ${SupabaseSync.s(p.barcode)},
            "product_name": ${SupabaseSync.s(p.productName)},
            "item_cost": ${p.itemCost},
            "selling_price": ${p.sellingPrice},
            "stock_balance": ${p.stockBalance},
            "unit": ${SupabaseSync.s(p.unit)},
            "category": ${SupabaseSync.s(p.category)},
            "description": ${SupabaseSync.s(p.description)},
            "backorder_enabled": ${p.backorderEnabled},
            "low_stock_alert": ${p.lowStockAlert},
            "sell_by_weight": ${p.sellByWeight},
            "use_scale_barcode": ${p.useScaleBarcode},
            "has_variant": ${p.hasVariant},
            "has_additional_price": ${p.hasAdditionalPrice},
            "additional_price_type": ${SupabaseSync.s(p.additionalPriceType)},
            "additional_price_value": ${p.additionalPriceValue},
            "additional_price_desc": ${SupabaseSync.s(p.additionalPriceDesc)},
            "image_url": ${SupabaseSync.sn(p.imageUrl)},
            "is_active": ${p.isActive},
            "created_at": ${p.createdAt},
            "updated_at": ${p.updatedAt}
        }"""
}
