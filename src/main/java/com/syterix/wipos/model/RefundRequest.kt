/*
 * Holds a LAN refund or return request as a serializable data class, and converts it to and from
 * JSON through the shared lanJson instance so that both ends use the same format.
 */
package com.syterix.wipos.model

import kotlinx.serialization.Serializable

/**
 * LAN 退貨/退款請求。
 */
@Serializable
data class RefundRequest(
    val originalInvoiceId: Long,
    val refundItemIds: List<Long>,
    val reason: String,
    val returnStock: Boolean,
    val noReturnReason: String = "",
    val refundMethod: String,
    val receiptToken: String,
    val cashierName: String = "",
) {
    /** 序列化為 JSON 字串。 */
    fun toJson(): String = lanJson.encodeToString(serializer(), this)

    /**
     * fromJson reverses toJson using the same generated serializer, so noReturnReason and
     * cashierName may be missing from the input and will fall back to their defaults.
     */
    companion object {
        /** 從 JSON 字串解析。解析失敗時拋出例外。 */
        fun fromJson(raw: String): RefundRequest = lanJson.decodeFromString(serializer(), raw)
    }
}
