package com.syterix.wipos.model

import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * The wire format for one sale sent over the LAN: header, line items and
 * payments, serialised together as JSON.
 */
@Serializable
data class SaleEnvelope(
    val master: SalesMaster,
    val items: List<SalesItem>,
    val payments: List<SalesPayment>,
) {
    /**
     * Encodes with the shared lanJson configuration, which fromJson must also use so both ends of
     * the LAN link agree.
     */
    fun toJson(): String = lanJson.encodeToString(this)

    companion object {
        // Input that does not match the configured schema throws instead of returning a partial
        // sale.
        fun fromJson(raw: String): SaleEnvelope = lanJson.decodeFromString(raw)
    }
}
