/*
 * Pairs a SalesMaster with a Long device-side invoice identifier as one record.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.SalesMaster

data class CloudSaleRecord(
    val deviceInvoiceId: Long,
    val master: SalesMaster,
)
