/*
 * Uploads local customers as one batch upsert into the customers table on the IO dispatcher. It
 * returns false when credentials are absent or the request throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseSync.pushCustomers(customers: List<Customer>): Boolean = withContext(Dispatchers.IO) {
    val (token, biz) = creds() ?: return@withContext false
    try {
        if (customers.isNotEmpty()) {
            // The phone number doubles as the customer id
            val body = "[" + customers.joinToString(",") { c ->
                """{"business_id": ${s(biz)}, "customer_id": ${s(c.phone)}, "phone": ${s(c.phone)},
                        "name": ${sn(c.name)}, "notes": ${sn(c.remark)},
                        "created_at": ${c.createdAt}, "updated_at": ${c.updatedAt}}"""
            } + "]"
            // A row whose business_id and customer_id match an existing row is updated in place,
            // so pushing the same phone again overwrites that customer.
            upsert("customers?on_conflict=business_id,customer_id", token, body)
        }
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushCustomers failed: ${e.message}"); false }
}
