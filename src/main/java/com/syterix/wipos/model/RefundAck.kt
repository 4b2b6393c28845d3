/*
 * Carries a refund's outcome as JSON through lanJson, and toJson and fromJson share the generated
 * serializer for both directions.
 */
package com.syterix.wipos.model

import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import kotlinx.serialization.Serializable

@Serializable
data class RefundAck(
    val ok: Boolean,
    val refundInvoiceId: Long = 0,
    val refundInvoiceNumber: String = "",
    val originalBecameRefunded: Boolean = false,
    val refundMaster: SalesMaster? = null,
    val refundItems: List<SalesItem> = emptyList(),
    val error: String = ""
) {
    fun toJson(): String = lanJson.encodeToString(serializer(), this)

    companion object {
        fun fromJson(raw: String): RefundAck = lanJson.decodeFromString(serializer(), raw)

        // Sets only ok and error, leaving the refund fields at their defaults, so check ok before
        // reading them.
        fun failure(error: String) = RefundAck(ok = false, error = error)
    }
}
