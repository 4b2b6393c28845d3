package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetch customers for the signed-in business from Supabase. */
suspend fun SupabaseSync.fetchCloudCustomers(): List<Customer> = withContext(Dispatchers.IO) {
    // Without credentials nothing is queried and the list is empty.
    val creds = creds() ?: return@withContext emptyList()
    val (token, biz) = creds
    val (rows) = fetchAllRows(
        table = "customers",
        query = "business_id=eq.$biz&select=*",
        token = token,
    )

    try {
        rows.mapNotNull { row ->
            // Fall back to customer_id when phone is missing; skip rows with neither or a blank key.
            val phone = when {
                // phone wins when both are present. customer_id becomes the key only when phone is
                // null or absent.
                !row.isNull("phone") -> row.optString("phone")
                !row.isNull("customer_id") -> row.optString("customer_id")
                else -> return@mapNotNull null
            }.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // name and notes (the local remark) map JSON null to null. Missing created_at and updated_at each take
            // the current time.
            Customer(
                phone = phone,
                name = if (row.isNull("name")) null else row.optString("name"),
                remark = if (row.isNull("notes")) null else row.optString("notes"),
                createdAt = row.optLong("created_at", System.currentTimeMillis()),
                updatedAt = row.optLong("updated_at", System.currentTimeMillis()),
                syncedToCloud = 1,
            )
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "fetchCloudCustomers mapping failed: ${e.message}")
        emptyList()
    }
}
