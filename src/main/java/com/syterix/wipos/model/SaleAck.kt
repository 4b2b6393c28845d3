package com.syterix.wipos.model

import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import kotlinx.serialization.Serializable

/**
 * Acknowledgement for a sale, exchanged over the LAN as JSON.
 *
 *  - [invoiceId] / [invoiceNumber]: the invoice identity assigned to the sale.
 *  - [master] / [items] / [payments]: the sale records the acknowledgement carries.
 *  - [error]: reason for a failed acknowledgement ([ok] is false).
 */
@Serializable
data class SaleAck(
    val ok: Boolean,
    val invoiceId: Long = 0L,
    val invoiceNumber: String = "",
    val master: SalesMaster? = null,
    val items: List<SalesItem> = emptyList(),
    val payments: List<SalesPayment> = emptyList(),
    val error: String = "",
    val barcode: String = "",
    val name: String = ""
) {
    /**
     * Uses the same lanJson instance as fromJson, so encoded acknowledgements decode back with the
     * same settings.
     */
    fun toJson(): String = lanJson.encodeToString(serializer(), this)

    companion object {
        // Only ok must be present in raw; every other absent field takes its default. Malformed
        // JSON or a missing ok throws instead of returning a failure acknowledgement.
        fun fromJson(raw: String): SaleAck = lanJson.decodeFromString(serializer(), raw)

        /** Builds a failed acknowledgement; invoice and record fields keep their defaults. */
        fun failure(error: String, barcode: String = "", name: String = "") =
            SaleAck(ok = false, error = error, barcode = barcode, name = name)
    }
}
