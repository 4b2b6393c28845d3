/*
 * Holds a receipt layout as an ordered block list and converts it to and from a JSON array of
 * objects carrying each block's type name and visible flag. toJsonString writes what
 * fromJsonString reads back, and the three preset layouts serve as the fallback passed into
 * fromJsonString.
 */
package com.syterix.wipos.model

import kotlin.collections.mapNotNull
import org.json.JSONArray
import org.json.JSONObject

data class ReceiptTemplate(val blocks: List<ReceiptBlock>) {
    fun toJsonString(): String {
        val arr = JSONArray()
        // Blocks are stored by enum constant name, so renaming a constant makes previously saved
        // strings lose that block when read.
        blocks.forEach { b -> arr.put(JSONObject().apply { put("type", b.type.name); put("visible", b.visible) }) }
        return arr.toString()
    }
    companion object {
        val defaultReceipt = ReceiptTemplate(listOf(
            ReceiptBlock(ReceiptBlockType.STORE_HEADER),
            ReceiptBlock(ReceiptBlockType.CUSTOM_HEADER),
            ReceiptBlock(ReceiptBlockType.INVOICE_INFO),
            ReceiptBlock(ReceiptBlockType.ITEMS),
            ReceiptBlock(ReceiptBlockType.TOTALS),
            ReceiptBlock(ReceiptBlockType.PAYMENT_INFO),
            ReceiptBlock(ReceiptBlockType.BILL_REMARK),
            ReceiptBlock(ReceiptBlockType.CASHIER),
            ReceiptBlock(ReceiptBlockType.CUSTOM_FOOTER),
        ))
        val defaultFnbBill = ReceiptTemplate(listOf(
            ReceiptBlock(ReceiptBlockType.FNB_STORE_HEADER), ReceiptBlock(ReceiptBlockType.FNB_TABLE_INFO),
            ReceiptBlock(ReceiptBlockType.FNB_ITEMS), ReceiptBlock(ReceiptBlockType.FNB_TOTALS),
            ReceiptBlock(ReceiptBlockType.FNB_THANK_YOU),
        ))
        val defaultKitchenChit = ReceiptTemplate(listOf(
            ReceiptBlock(ReceiptBlockType.KITCHEN_HEADER), ReceiptBlock(ReceiptBlockType.KITCHEN_ORDER_INFO),
            ReceiptBlock(ReceiptBlockType.KITCHEN_ITEMS),
        ))
        // Unknown block types are skipped; invalid JSON or no usable blocks yields the given default.
        fun fromJsonString(json: String, default: ReceiptTemplate) = try {
            val arr = JSONArray(json)
            // Array order is kept, so the saved order is the printed order.
            val blocks = (0 until arr.length()).mapNotNull { i ->
                val o = arr.getJSONObject(i)
                // A missing "type" key or an unknown name becomes null here and drops only that
                // entry; a non-object element instead throws and yields the default.
                val type = runCatching { ReceiptBlockType.valueOf(o.getString("type")) }.getOrNull() ?: return@mapNotNull null
                // An entry without "visible" is treated as shown.
                ReceiptBlock(type, o.optBoolean("visible", true))
            }
            if (blocks.isEmpty()) default else ReceiptTemplate(blocks)
        } catch (e: Exception) { default }
    }
}
